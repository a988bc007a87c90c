/*
 * Robolectric tests of the five result tabs that ScanResultActivity shows after scanning one
 * package. Setup installs a package whose eight entries cover every tab: two images, one audio,
 * one video, three text files and one unknown. It scans them through
 * ScanResultActivityTest.scanning and keeps the controller for the rotation test. Helpers get a
 * tab's fragment from the pager adapter by index and build row views to read names and folders.
 * They also unwrap the chooser that a tap or a context-menu choice starts, checking that its
 * content URI points at the copy in the cache.
 */
package com.obvelin.assetbrowser.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obvelin.assetbrowser.Host;
import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.activities.ScanResultActivity;
import com.obvelin.assetbrowser.activities.ScanResultActivityTest;
import com.obvelin.assetbrowser.adapters.BaseAssetAdapter;
import com.obvelin.assetbrowser.models.FileDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ResultTabsTest {
    /**
     * Tab indices, in the same order as the pager titles.
     */
    private static final int IMAGE = 0, AUDIO = 1, VIDEO = 2, TEXT = 3, UNKNOWN = 4;
    private ActivityController<ScanResultActivity> _controller;
    private ScanResultActivity _activity;

    @Before
    public void scanAPackageOfEveryKind() throws Exception {
        Host.forgetEarlierTests();
        // The audio entry sits in a folder whose name ends in ".mp3s". The row's path below still
        // shows that folder.
        PackageInfo kinds = Host.installPackage(RuntimeEnvironment.getApplication(), "com.example.kinds", "Kinds",
                "res/drawable/a.png", "b.png", "assets/b.mp3s/b.mp3", "assets/movie/c.mp4",
                "zz/a.txt", "m/longer_name_b.txt", "c.txt", "assets/data/f.qqq");
        _controller = ScanResultActivityTest.scanning(kinds);
        _activity = _controller.get();
    }

    @Test
    public void rowsShowNameFolderSizeAndType() {
        ListView images = list(IMAGE);
        // Each row shows its folder inside the APK with a leading slash. A file at the APK's root
        // shows "/".
        assertArrayEquals(new String[] {"a.png | /res/drawable", "b.png | /"}, rows(images));
        View png = images.getAdapter().getView(0, null, images);
        // The expected size is read from the extracted copy of b.png in the cache.
        long pngSize = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzip/b.png").length();
        assertEquals(pngSize + " B", text(png, R.id.size));
        assertEquals("48 x 48", text(png, R.id.dimensions));
        assertNotNull(((ImageView) png.findViewById(R.id.icon)).getDrawable());

        View mp3 = list(AUDIO).getAdapter().getView(0, null, list(AUDIO));
        assertEquals("b.mp3 | /assets/b.mp3s", text(mp3, R.id.fileName) + " | " + text(mp3, R.id.path));
        assertEquals("19 B", text(mp3, R.id.size));
        assertEquals("audio/mpeg", text(mp3, R.id.mimeType));
        View mp4 = list(VIDEO).getAdapter().getView(0, null, list(VIDEO));
        assertEquals("video/mp4", text(mp4, R.id.mimeType));
    }

    @Test
    public void sortCyclesNameFolderAndSizeWithMatchingSections() {
        showTab(TEXT);
        // Six presses cycle the text tab through name descending, folder ascending, folder
        // descending, size ascending, size descending and name ascending. Under folder order,
        // c.txt (at the root) comes before m/ and zz/.
        String[][] orders = {
                {"longer_name_b.txt", "c.txt", "a.txt"}, {"c.txt", "longer_name_b.txt", "a.txt"},
                {"a.txt", "longer_name_b.txt", "c.txt"}, {"c.txt", "a.txt", "longer_name_b.txt"},
                {"longer_name_b.txt", "a.txt", "c.txt"}, {"a.txt", "c.txt", "longer_name_b.txt"}};
        // Name and folder orders index by first letter. Size orders put all three small files in
        // the one section "< 1MB".
        String[][] sections = {{"L", "C", "A"}, {"C", "M", "Z"}, {"Z", "M", "C"}, {"< 1MB"}, {"< 1MB"},
                {"A", "C", "L"}};
        int[] icons = {R.drawable.ic_action_sort_alpha_reverse, R.drawable.ic_action_sort_dir,
                R.drawable.ic_action_sort_dir_reverse, R.drawable.ic_action_sort_size,
                R.drawable.ic_action_sort_size_reverse, R.drawable.ic_action_sort_alpha};
        for (int step = 0; step < 6; step++) {
            toolbar().getMenu().performIdentifierAction(R.id.action_sort, 0);
            assertArrayEquals(orders[step], names(list(TEXT)));
            assertArrayEquals(sections[step], ((SectionIndexer) list(TEXT).getAdapter()).getSections());
            // Steps 1 and 2 sort by folder, so their section keys come from the relative path, not
            // from the file name.
            assertSectionsFollowRows(list(TEXT), step == 1 || step == 2);
            assertEquals(icons[step], shadowOf(toolbar().getMenu().findItem(R.id.action_sort).getIcon()).getCreatedFromResId());
        }

        BaseAssetAdapter adapter = (BaseAssetAdapter) list(TEXT).getAdapter();
        // Giving the adapter only the third row (longer_name_b.txt after step 5) rebuilds the
        // sections to just "L", and that row falls in section 0.
        adapter.resetFileDetails(new FileDetails[] {(FileDetails) adapter.getItem(2)});
        assertArrayEquals(new String[] {"L"}, adapter.getSections());
        assertEquals(0, adapter.getSectionForPosition(0));
    }

    @Test
    public void searchKeepsRowsWhosePathHoldsTheText() {
        showTab(TEXT);
        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        // "ZZ/" matches the path zz/a.txt in any case, and the sections shrink to the one letter
        // of the remaining row.
        search.setQuery("ZZ/", false);
        assertArrayEquals(new String[] {"a.txt"}, names(list(TEXT)));
        assertArrayEquals(new String[] {"A"}, ((SectionIndexer) list(TEXT).getAdapter()).getSections());
        // "Name" matches inside longer_name_b.txt, so the search looks anywhere in the path, not
        // only at its start.
        search.setQuery("Name", false);
        assertArrayEquals(new String[] {"longer_name_b.txt"}, names(list(TEXT)));
        search.setQuery("", false);
        assertEquals(3, list(TEXT).getAdapter().getCount());
    }

    @Test
    public void tapSharesAndLongPressOpensOrSharesThroughTheFileProvider() throws Exception {
        ListView images = list(IMAGE);
        // A plain tap on b.png, at row 1, starts a share chooser with an image type and the file
        // as its stream.
        images.performItemClick(images.getChildAt(1), 1, 1);
        Intent share = chooserTarget(Intent.ACTION_SEND);
        assertEquals("image/*", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertFileBehindUri(shared, "unzip/b.png");

        // A long press opens a context menu with "Open with" first and "Share" second.
        AlertDialog menu = longPress(list(AUDIO), 0);
        assertEquals("Open with", ((MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle());
        assertEquals("Share", ((MenuItem) menu.getListView().getAdapter().getItem(1)).getTitle());
        shadowOf(menu).clickOnItem(0);
        Intent open = chooserTarget(Intent.ACTION_VIEW);
        assertEquals("audio/*", open.getType());
        assertFileBehindUri(open.getData(), "unzip/assets/b.mp3s/b.mp3");
        // Item 1, Share, on the video row shares with a video type.
        shadowOf(longPress(list(VIDEO), 0)).clickOnItem(1);
        assertEquals("video/*", chooserTarget(Intent.ACTION_SEND).getType());
    }

    @Test
    public void turningTheDeviceKeepsTheTabsAndTheirRows() {
        // Switching to landscape recreates the activity, so _activity is read again from the
        // controller.
        RuntimeEnvironment.setQualifiers("+land");
        _controller.configurationChange();
        _activity = _controller.get();
        // The counts stay the same after the change, and the image rows still answer taps.
        assertEquals("Image (2), Audio (1), Video (1), Text (3), Unknown (1)",
                ScanResultActivityTest.titles(_activity));
        list(IMAGE).performItemClick(list(IMAGE).getChildAt(0), 0, 0);
        assertEquals("image/*", chooserTarget(Intent.ACTION_SEND).getType());
    }

    @Test
    public void unknownTabOpensOrSharesAsTheChosenType() {
        // The unknown tab's menu has nine items. The first four open the file as image, audio,
        // video or text. The last five share it as those four types or as
        // application/octet-stream.
        String[] actions = {Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW,
                Intent.ACTION_SEND, Intent.ACTION_SEND, Intent.ACTION_SEND, Intent.ACTION_SEND, Intent.ACTION_SEND};
        String[] types = {"image/*", "audio/*", "video/*", "text/*", "image/*", "audio/*", "video/*", "text/*",
                "application/octet-stream"};
        for (int i = 0; i < 9; i++) {
            // A fresh long press is needed on each pass, since the menu closes after a choice.
            AlertDialog menu = longPress(list(UNKNOWN), 0);
            assertEquals(9, menu.getListView().getAdapter().getCount());
            shadowOf(menu).clickOnItem(i);
            assertEquals(types[i], chooserTarget(actions[i]).getType());
        }

        MenuItem imageItem = (MenuItem) longPress(list(IMAGE), 0).getListView().getAdapter().getItem(0);
        // A menu item from the image tab's menu is refused by the unknown tab, and no activity is
        // started.
        assertFalse(tab(UNKNOWN).onContextItemSelected(imageItem));
        assertNull(shadowOf(_activity).getNextStartedActivity());
    }

    @Test
    public void textTabTurnsCompiledXmlIntoReadableText() throws Exception {
        PackageInfo self = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.obvelin.assetbrowser", 0);
        // Scans the app's own APK, which holds the compiled layout the test reads back.
        _activity = ScanResultActivityTest.scan(self);
        ListView texts = list(TEXT);
        int position = 0;
        // Walks the text tab's rows until it reaches the compiled layout file.
        while (!((FileDetails) texts.getAdapter().getItem(position)).relativePath().equals("res/layout/activity_main.xml")) {
            position++;
        }
        // Scrolls to the row and idles, so the row view exists. getChildAt counts from the first
        // visible row.
        texts.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = texts.getChildAt(position - texts.getFirstVisiblePosition());
        texts.performItemClick(row, position, position);
        Uri shared = chooserTarget(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        String xml = assertFileBehindUri(shared, "decompile/res/layout/activity_main.xml");
        // Attribute values are written as stored in the compiled file, so orientation shows as the
        // number "1".
        assertTrue(xml, xml.contains("<LinearLayout") && xml.contains("android:orientation=\"1\"")
                && xml.contains("<android.support.v7.widget.Toolbar") && xml.contains("<fragment"));

        shadowOf(longPress(texts, position)).clickOnItem(0);
        Intent open = chooserTarget(Intent.ACTION_VIEW);
        assertEquals("text/*", open.getType());
        // Open with uses the same content URI that the tap shared.
        assertEquals(shared, open.getData());
    }

    private void assertSectionsFollowRows(ListView list, boolean byFolder) {
        SectionIndexer indexer = (SectionIndexer) list.getAdapter();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FileDetails fd = (FileDetails) list.getAdapter().getItem(i);
            // The expected key is the first letter of the path or of the name, upper-cased. A
            // section ending in "MB" comes from a size order and is accepted as it stands.
            String key = (byFolder ? fd.relativePath() : fd.getName()).substring(0, 1).toUpperCase(Locale.ENGLISH);
            String section = (String) indexer.getSections()[indexer.getSectionForPosition(i)];
            assertTrue(section.equals(key) || section.endsWith("MB"));
            // Going from a section to its first position and back must give the same section for
            // every row.
            assertEquals(indexer.getSectionForPosition(i),
                    indexer.getSectionForPosition(indexer.getPositionForSection(indexer.getSectionForPosition(i))));
        }
    }

    /**
     * The chooser that a tab started, and the intent it wraps, with the action and read grant.
     */
    private Intent chooserTarget(String action) {
        Intent chooser = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        // The target must grant read access, so the chosen app can open the content URI.
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return target;
    }

    private String assertFileBehindUri(Uri uri, String pathInCache) throws Exception {
        assertEquals("content", uri.getScheme());
        assertEquals("com.obvelin.assetbrowser.fileprovider", uri.getAuthority());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), pathInCache);
        // The URI path must end in the cache-relative path. The content is then read straight from
        // that cache file.
        assertTrue(uri.getPath().endsWith(pathInCache));
        return new String(Files.readAllBytes(file.toPath()));
    }

    private AlertDialog longPress(ListView list, int position) {
        // showContextMenuForChild returns true when a menu was shown. Robolectric records it as
        // the latest AlertDialog.
        assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void showTab(int index) {
        ((ViewPager) _activity.findViewById(R.id.viewPager)).setCurrentItem(index);
        // Idles so that the pager's switch to the tab finishes before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaseResultListFragment tab(int index) {
        // Asks the pager's adapter for the item at the index, which gives the fragment behind that
        // tab.
        return (BaseResultListFragment) ((ViewPager) _activity.findViewById(R.id.viewPager)).getAdapter()
                .instantiateItem((ViewPager) _activity.findViewById(R.id.viewPager), index);
    }

    private ListView list(int index) {
        return tab(index).getListView();
    }

    private Toolbar toolbar() {
        return (Toolbar) _activity.findViewById(R.id.toolbar);
    }

    private static String[] names(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = text(list.getAdapter().getView(i, null, list), R.id.fileName);
        }
        return names;
    }

    private static String[] rows(ListView list) {
        String[] rows = names(list);
        for (int i = 0; i < rows.length; i++) {
            // Appends each row's folder after its name, for example "a.png | /res/drawable".
            rows[i] += " | " + text(list.getAdapter().getView(i, null, list), R.id.path);
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
