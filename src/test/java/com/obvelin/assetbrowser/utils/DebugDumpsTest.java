/*
 * Checks two utilities against the app's own installed package. The first is the text dump of
 * PackageInfo and ApplicationInfo. The second is XmlUtils.parseXml, which turns a compiled XML
 * entry of an APK into indented text. Assertions look for substrings and line endings, so other
 * fields in the dumps may differ without failing.
 */
package com.obvelin.assetbrowser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugDumpsTest {
    @Test
    public void dumpsOfTheAppsOwnPackageHoldItsFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo("com.obvelin.assetbrowser", 0);
        String dump = PackageInfoTools.debugInfo(info);
        // Each field is dumped as "name: value" on its own line. ApplicationInfo fields are
        // indented and prefixed with "applicationInfo.".
        assertTrue(dump, dump.contains("packageName: com.obvelin.assetbrowser\n") && dump.contains("versionName: 1.0\n")
                && dump.contains("  applicationInfo.publicSourceDir: " + info.applicationInfo.publicSourceDir + "\n"));

        // Two known flags are set, so the dump must list each by name on its own line after
        // "flags:".
        info.applicationInfo.flags = ApplicationInfo.FLAG_DEBUGGABLE | ApplicationInfo.FLAG_HAS_CODE;
        String applicationDump = ApplicationInfoTools.toDebugString(info.applicationInfo);
        assertTrue(applicationDump, applicationDump.contains("packageName: com.obvelin.assetbrowser\n")
                && applicationDump.contains("flags:\nFLAG_DEBUGGABLE\nFLAG_HAS_CODE\n"));
        // No flags set gives "N/A". A null ApplicationInfo gives a fixed message instead of an
        // exception.
        assertEquals("N/A", ApplicationInfoTools.flagsToString(0));
        assertEquals("ApplicationInfo --> NULL", ApplicationInfoTools.toDebugString(null));
    }

    @Test
    public void compiledXmlOfTheAppsOwnApkIsWrittenAsText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String xml = XmlUtils.parseXml(context.createPackageContext("com.obvelin.assetbrowser", 0).getAssets(),
                "res/layout/activity_main.xml");
        // The root element is indented two spaces and each nesting level adds two more, with
        // attributes four further in. Numeric values are written as stored, such as orientation
        // "1".
        assertTrue(xml, xml.startsWith("  <LinearLayout\n        android:orientation=\"1\"\n")
                && xml.contains("\n    <android.support.v7.widget.Toolbar\n          android:id=\"@")
                && xml.contains("android:name=\"com.obvelin.assetbrowser.fragments.PackageListFragment\"")
                && xml.contains("android:layout_height=\"-1\" />\n") && xml.endsWith("\n  </LinearLayout>\n"));
        // A missing entry gives an empty string rather than throwing.
        assertEquals("", XmlUtils.parseXml(context.getAssets(), "res/layout/missing.xml"));
    }
}
