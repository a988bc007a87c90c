package com.obvelin.assetbrowser.broadcasts;

import android.content.Intent;
import android.content.pm.PackageInfo;

/**
 * Keeps the action string and extra key in one place so that broadcast sender and receiver stay in
 * step.
 */
public class PackageInfoQueryComplete {
    /**
     * ACTION String to be used in an Intent object
     */
    public static final String ACTION_NAME = "com.obvelin.assetbrowser.broadcasts.PackageInfoQueryComplete";

    /**
     * Intent "extra" when passing the list of packages
     */
    private static final String EXTRA_RESULTS = "Results";

    /**
     * Creates an intent carrying the list of packages
     * @param packages list of packages
     * @return intent with list of packages
     */
    public static Intent create(PackageInfo[] packages) {
        Intent i = new Intent(ACTION_NAME);
        // The packages are stored as a Parcelable array under "Results".
        i.putExtra(EXTRA_RESULTS, packages);
        return i;
    }

    /**
     * Retrieves list of packages from intent
     * @param intent intent to retrieve list of packages from
     * @return list of packages
     */
    public static PackageInfo[] getResult(Intent intent) {
        // Check the incoming action
        if (intent.getAction() != ACTION_NAME)
            throw new IllegalArgumentException();

        // Returns null if the intent has no "Results" extra.
        return (PackageInfo[])intent.getParcelableArrayExtra(EXTRA_RESULTS);
    }
}
