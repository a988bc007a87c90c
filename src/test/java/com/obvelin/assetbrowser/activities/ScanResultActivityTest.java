/*
 * Robolectric tests of ScanResultActivity, started with a package in its intent extra as
 * MainActivity does. The static helpers scan and scanning are shared with other test classes. They
 * build and set up the activity, check that the tabs show "--" counts before the analysis runs,
 * and then run the started PackageAnalyzerService through Host so the tabs fill. titles joins the
 * pager's page titles into the one string that every test compares counts in.
 */
package com.obvelin.assetbrowser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obvelin.assetbrowser.Host;
import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.services.PackageAnalyzerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {
    /**
     * Starts ScanResultActivity for the package, as MainActivity does, and does the host's part
     * for the PackageAnalyzerService that it starts.
     */
    public static ScanResultActivity scan(PackageInfo packageInfo) throws Exception {
        return scanning(packageInfo).get();
    }

    /**
     * Returns the controller rather than the activity, so callers can drive later lifecycle steps
     * such as a configuration change.
     */
    public static ActivityController<ScanResultActivity> scanning(PackageInfo packageInfo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class)
                .putExtra(ScanResultActivity.EXTRA_PACKAGE_INFO, packageInfo);
        ActivityController<ScanResultActivity> controller =
                Robolectric.buildActivity(ScanResultActivity.class, intent).setup();
        // Until the analysis runs, the first tab's count shows as "--".
        assertEquals("Image (--)", titles(controller.get()).split(", ")[0]);
        assertEquals(PackageAnalyzerService.class.getName(),
                Host.runStartedService(controller.get().getApplication()).getComponent().getClassName());
        return controller;
    }

    public static String titles(ScanResultActivity activity) {
        PagerAdapter pager = ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getCount(); i++) {
            // Titles are joined with ", " and no leading separator, for example "Image (1), Audio
            // (0)".
            titles.append(i == 0 ? "" : ", ").append(pager.getPageTitle(i));
        }
        return titles.toString();
    }

    @Before
    public void forgetEarlierTestsReceivers() {
        // Runs before each test, so nothing Host kept from an earlier test class carries over.
        Host.forgetEarlierTests();
    }

    @Test
    public void scansTheAppsOwnApkWithTitleIconAndUp() throws Exception {
        PackageInfo self = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.obvelin.assetbrowser", 0);
        ScanResultActivity activity = scan(self);
        // The resource APK holds the PNGs, the XML files and the help page, and resources.arsc.
        assertEquals("Image (250), Audio (0), Video (0), Text (195), Unknown (1)", titles(activity));
        assertEquals("com.obvelin.assetbrowser", activity.getScanResult().packageName);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Asset Browser", toolbar.getTitle().toString());
        assertNotNull(toolbar.getLogo());
        ((View) ReflectionHelpers.getField(toolbar, "mNavButtonView")).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortsEveryKindOfFileAndWipesTheEarlierScan() throws Exception {
        // Scanned entries are extracted under the cache's unzip folder, keeping each entry's path
        // inside the APK.
        File unzip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzip");
        PackageInfo first = Host.installPackage(RuntimeEnvironment.getApplication(), "com.example.first", "First",
                "only/in/first.txt");
        scan(first);
        assertTrue(new File(unzip, "only/in/first.txt").exists());

        PackageInfo kinds = Host.installPackage(RuntimeEnvironment.getApplication(), "com.example.kinds", "Kinds",
                "res/drawable/a.png", "assets/sound/b.mp3", "assets/movie/c.mp4", "d.txt", "res/layout/e.xml",
                "assets/data/f.qqq");
        ScanResultActivity activity = scan(kinds);
        // The counts follow each extension: png is an image, mp3 is audio, mp4 is video, txt and
        // xml are text, and qqq is unknown.
        assertEquals("Image (1), Audio (1), Video (1), Text (2), Unknown (1)", titles(activity));
        // The second scan removed the files that the first one extracted.
        assertFalse(new File(unzip, "only").exists());
    }

    @Test
    public void aScanThatEndsWhileTheScreenIsAwayShowsOnReturn() throws Exception {
        PackageInfo away = Host.installPackage(RuntimeEnvironment.getApplication(), "com.example.away", "Away", "a.txt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class)
                .putExtra(ScanResultActivity.EXTRA_PACKAGE_INFO, away);
        ActivityController<ScanResultActivity> controller =
                Robolectric.buildActivity(ScanResultActivity.class, intent).setup().pause().stop();
        Host.runStartedService(controller.get().getApplication());
        // On restart and resume, the counts from the scan that ended while away appear.
        controller.restart().resume();
        assertEquals("Image (0), Audio (0), Video (0), Text (1), Unknown (0)", titles(controller.get()));
    }

    @Test
    public void missingApkLeavesEveryTabEmpty() throws Exception {
        // Installed with no entries. Its source path then points at a file that does not exist.
        PackageInfo missing = Host.installPackage(RuntimeEnvironment.getApplication(), "com.example.gone", "Gone");
        missing.applicationInfo.publicSourceDir = "/nonexistent/gone.apk";
        // A missing APK gives five zero counts, not an error.
        assertEquals("Image (0), Audio (0), Video (0), Text (0), Unknown (0)", titles(scan(missing)));
    }
}
