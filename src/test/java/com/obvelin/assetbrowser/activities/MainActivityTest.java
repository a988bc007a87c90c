package com.obvelin.assetbrowser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.obvelin.assetbrowser.Host;
import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.fragments.PackageListFragment;
import com.obvelin.assetbrowser.services.PackageInfoQueryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndListsTheInstalledPackages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.toolbar));
        PackageListFragment fragment =
                (PackageListFragment) activity.getFragmentManager().findFragmentById(R.id.packageListFragment);
        assertNotNull(fragment);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageInfoQueryService.class.getName(),
                Host.runStartedService(activity.getApplication()).getComponent().getClassName());

        ListView list = fragment.getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(activity.getPackageManager().getInstalledPackages(0).size(), adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            PackageInfo info = (PackageInfo) adapter.getItem(i);
            View row = adapter.getView(i, null, list);
            String name = text(row, R.id.name), version = text(row, R.id.version), size = text(row, R.id.size);
            System.out.println("Package list row " + i + ": " + name + " | " + version + " | " + size);
            assertEquals(info.applicationInfo.loadLabel(activity.getPackageManager()).toString(), name);
            assertEquals(info.versionName, version);
            long length = new File(info.applicationInfo.publicSourceDir).length();
            assertEquals(String.format("%.1f KB", length / 1024.0), size);
        }
        assertEquals("Asset Browser", text(list.getAdapter().getView(0, null, list), R.id.name));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
