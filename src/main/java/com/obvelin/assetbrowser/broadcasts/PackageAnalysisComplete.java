package com.obvelin.assetbrowser.broadcasts;

import android.content.Intent;

import com.obvelin.assetbrowser.models.ScanResult;

/**
 * Keeps the action string and the extra key together so that sender and receiver agree on the
 * payload.
 */
public class PackageAnalysisComplete {
    /**
     * ACTION String to be used in an Intent object
     */
    public static final String ACTION_NAME = "com.obvelin.assetbrowser.broadcasts.PackageAnalysisComplete";

    /**
     * Intent "extra" when passing scan results
     */
    private static final String EXTRA_RESULTS = "Results";

    /**
     * Creates an intent carrying the scan result
     * @param scanResult scan result object
     * @return intent with scan result object
     */
    public static Intent create(ScanResult scanResult) {
        Intent i = new Intent(ACTION_NAME);
        // ScanResult travels as a Parcelable extra under the "Results" key.
        i.putExtra(EXTRA_RESULTS, scanResult);
        return i;
    }

    /**
     * Retrieves scan result from intent
     * @param intent intent to retrieve scan result from
     * @return scan result object
     */
    public static ScanResult getResult(Intent intent) {
        // Check the incoming action
        if (intent.getAction() != ACTION_NAME)
            throw new IllegalArgumentException();

        // Returns null when the intent carries no "Results" extra.
        return intent.getParcelableExtra(EXTRA_RESULTS);
    }
}
