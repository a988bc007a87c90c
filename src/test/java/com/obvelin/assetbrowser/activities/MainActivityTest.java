/*
 * Robolectric tests that drive MainActivity through its package list, its toolbar menu and its
 * dialogs, and check what a user would see. Every test starts from the activity built in the setup
 * method. That method installs a second package and runs the query service the list asks for, so
 * the list opens with two rows. Helpers find the list fragment, the toolbar and its menu items,
 * and read row names by building each row view from the adapter. Row taps are checked through the
 * next intent recorded on the activity's shadow.
 */
package com.obvelin.assetbrowser.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obvelin.assetbrowser.Host;
import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.fragments.PackageListFragment;
import com.obvelin.assetbrowser.services.PackageInfoQueryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity _activity;
    private ListView _list;

    /**
     * Starts the app as its launcher would, with a second package installed, and does the host's
     * part for the PackageInfoQueryService that the list starts.
     */
    @Before
    public void startMainActivity() throws Exception {
        // Done before the activity is built, so the reset happens before the activity can start
        // anything of its own.
        Host.forgetEarlierTests();
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The package is installed after setup, so it shows up only if the list's query runs later
        // than this call.
        Host.installPackage(_activity.getApplication(), "com.example.zebra", "Zebra Notes", "classes.dex");
        // Runs the main looper's pending tasks, so any service start the activity posted is
        // recorded before Host is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        // runStartedService returns the intent it ran. Checking its class shows that the rows came
        // from the package query and not from some other service.
        assertEquals(PackageInfoQueryService.class.getName(),
                Host.runStartedService(_activity.getApplication()).getComponent().getClassName());
        // Read after the service has run, so every test works on the filled list.
        _list = fragment().getListView();
    }

    @Test
    public void startsAndListsTheInstalledPackages() {
        assertNotNull(_activity.findViewById(R.id.toolbar));
        // The row count must equal every installed package, so the list hides none of them here.
        assertEquals(_activity.getPackageManager().getInstalledPackages(0).size(), _list.getAdapter().getCount());
        for (int i = 0; i < _list.getAdapter().getCount(); i++) {
            PackageInfo info = (PackageInfo) _list.getAdapter().getItem(i);
            View row = _list.getAdapter().getView(i, null, _list);
            String name = text(row, R.id.name), version = text(row, R.id.version), size = text(row, R.id.size);
            System.out.println("Package list row " + i + ": " + name + " | " + version + " | " + size);
            assertEquals(info.applicationInfo.loadLabel(_activity.getPackageManager()).toString(), name);
            assertEquals(info.versionName, version);
            long length = new File(info.applicationInfo.publicSourceDir).length();
            // Sizes under 1024 bytes show as whole bytes, for example "900 B". Larger ones show in
            // KB with one decimal, so 1536 bytes gives "1.5 KB". Locale.ENGLISH keeps the decimal
            // point a dot whatever the default locale is.
            assertEquals(length < 1024 ? length + " B" : String.format(Locale.ENGLISH, "%.1f KB", length / 1024.0), size);
        }
        // With no sort pressed, rows come in ascending label order.
        assertArrayEquals(new String[] {"Asset Browser", "Zebra Notes"}, names());
    }

    @Test
    public void pullToRefreshQueriesThePackagesAgain() throws Exception {
        Host.installPackage(_activity.getApplication(), "com.example.mango", "Mango", "a.txt");
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) fragment().getView();
        // Set to true first, so the assert at the end proves that the new result turned the
        // spinner off.
        refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refreshLayout, "mListener")).onRefresh();
        // The refresh starts the query service again. Running it delivers a list that now holds
        // Mango, in name order between the other two.
        Host.runStartedService(_activity.getApplication());
        assertArrayEquals(new String[] {"Asset Browser", "Mango", "Zebra Notes"}, names());
        assertFalse(refreshLayout.isRefreshing());
    }

    @Test
    public void searchFieldFiltersByLabelInAnyCase() {
        SearchView search = (SearchView) toolbarItem(R.id.action_search).getActionView();
        // The mixed-case "zEB" still matches "Zebra Notes", so the filter ignores case. Passing
        // false filters on the text alone, without submitting it.
        search.setQuery("zEB", false);
        assertArrayEquals(new String[] {"Zebra Notes"}, names());
        // An empty query brings back every row.
        search.setQuery("", false);
        assertArrayEquals(new String[] {"Asset Browser", "Zebra Notes"}, names());
    }

    @Test
    public void searchAndSortBeforeTheFirstListArrivesDoNoHarm() throws Exception {
        // With the service's static _lastResults set to null, the new activity has no list yet
        // when the search and the sort below run.
        ReflectionHelpers.setStaticField(PackageInfoQueryService.class, "_lastResults", null);
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) toolbarItem(R.id.action_search).getActionView()).setQuery("zEB", false);
        toolbar().getMenu().performIdentifierAction(R.id.action_sort, 0);
        Host.runStartedService(_activity.getApplication());
        _list = fragment().getListView();
        // Once the service runs, both packages arrive in ascending name order, so neither the
        // query nor the sort press made before the list arrived carries over.
        assertArrayEquals(new String[] {"Asset Browser", "Zebra Notes"}, names());
    }

    @Test
    public void sortStepsThroughNameAndSize() {
        // Each press moves the sort one step: name descending, size ascending, size descending,
        // and then name ascending again. Zebra Notes comes first under size ascending because its
        // APK falls in the "< 1MB" section.
        String[][] rows = {{"Zebra Notes", "Asset Browser"}, {"Zebra Notes", "Asset Browser"},
                {"Asset Browser", "Zebra Notes"}, {"Asset Browser", "Zebra Notes"}};
        // The app's own APK is the resource APK, about 0.55 MB, which rounds to 1MB.
        String[][] sections = {{"Z", "A"}, {"< 1MB", "1MB"}, {"1MB", "< 1MB"}, {"A", "Z"}};
        // The sort button's icon shows the order that is now in effect, which is one step ahead of
        // the order before the press.
        int[] icons = {R.drawable.ic_action_sort_alpha_reverse, R.drawable.ic_action_sort_size,
                R.drawable.ic_action_sort_size_reverse, R.drawable.ic_action_sort_alpha};
        for (int step = 0; step < 4; step++) {
            toolbar().getMenu().performIdentifierAction(R.id.action_sort, 0);
            assertArrayEquals(rows[step], names());
            SectionIndexer indexer = (SectionIndexer) _list.getAdapter();
            assertArrayEquals(sections[step], indexer.getSections());
            // Row 0 must fall in the first section, so the indexer's sections follow the row
            // order.
            assertEquals(sections[step][0], indexer.getSections()[indexer.getSectionForPosition(0)]);
            assertEquals(icons[step], shadowOf(toolbarItem(R.id.action_sort).getIcon()).getCreatedFromResId());
        }
    }

    @Test
    public void helpShowsThePageOnTheMainScreen() throws Exception {
        // The help item opens a dialog whose WebView loads the main screen page from the app's
        // assets.
        toolbar().getMenu().performIdentifierAction(R.id.menu_help, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/main_screen.html",
                shadowOf((WebView) dialog.findViewById(R.id.webViewHelp)).getLastLoadedUrl());
        try (InputStream page = _activity.getAssets().open("main_screen.html")) {
            // The delimiter "\\A" matches only at the start of input, so next() reads the whole
            // page as one token.
            assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("main screen"));
        }
        assertEquals("1.0", text(dialog.getWindow().getDecorView(), R.id.textViewVersion));
        // Back and forward stay hidden on the page that was just opened.
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonBack).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonForward).getVisibility());
        dialog.findViewById(R.id.buttonClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutOffersRatingAndClose() {
        toolbar().getMenu().performIdentifierAction(R.id.menu_about, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("About", shadowOf(dialog).getTitle());
        assertEquals("1.0", text(dialog.getWindow().getDecorView(), R.id.textViewVersion));
        dialog.findViewById(R.id.buttonRateIt).performClick();
        // Tapping rate starts a VIEW intent for the app's store page and also dismisses the
        // dialog.
        Intent rate = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.obvelin.assetbrowser", rate.getDataString());
        assertFalse(dialog.isShowing());

        // A fresh About dialog is opened to check that the close button dismisses it too.
        toolbar().getMenu().performIdentifierAction(R.id.menu_about, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.buttonClose).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void tapOnARowStartsItsScanAlsoAfterSortAndFilter() {
        toolbar().getMenu().performIdentifierAction(R.id.action_sort, 0);
        // After one press (name descending), position 0 holds Zebra Notes, so the tap passes the
        // row as sorted, not the adapter's first package.
        assertEquals("Zebra Notes", picked(0).applicationInfo.nonLocalizedLabel);
        ((SearchView) toolbarItem(R.id.action_search).getActionView()).setQuery("browser", false);
        // Filtering by "browser" leaves the app itself at position 0. The tap uses the filtered
        // rows.
        assertEquals("com.obvelin.assetbrowser", picked(0).packageName);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyToolbarButtonFitsOnA360dpPhone() throws Exception {
        assertButtonsWithinToolbar(toolbar(), 3);
        // Item 1 in the default order is Zebra Notes. Its scan screen's toolbar must hold two
        // buttons, one fewer than the main screen.
        ScanResultActivity tabs = ScanResultActivityTest.scan((PackageInfo) _list.getAdapter().getItem(1));
        assertButtonsWithinToolbar((Toolbar) tabs.findViewById(R.id.toolbar), 2);
    }

    /**
     * The search field, the sort button and, on the main screen, the overflow button, each with
     * room of its own inside the toolbar.
     */
    private static void assertButtonsWithinToolbar(Toolbar toolbar, int count) {
        shadowOf(Looper.getMainLooper()).idle();
        // The toolbar's action menu view is read through reflection, as the field mMenuView.
        ActionMenuView menu = (ActionMenuView) ReflectionHelpers.getField(toolbar, "mMenuView");
        assertEquals(count, menu.getChildCount());
        for (int i = 0; i < count; i++) {
            View button = menu.getChildAt(i);
            // Button bounds are relative to the menu view, so the menu's left edge is added to get
            // toolbar coordinates.
            int left = menu.getLeft() + button.getLeft(), right = menu.getLeft() + button.getRight();
            assertTrue(i + ": " + left + ".." + right + " of " + toolbar.getWidth(),
                    button.getWidth() > 0 && left >= 0 && right <= toolbar.getWidth());
        }
    }

    private PackageInfo picked(int position) {
        // The position is also passed as the row id.
        _list.performItemClick(_list.getAdapter().getView(position, null, _list), position, position);
        Intent intent = shadowOf(_activity).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), intent.getComponent().getClassName());
        PackageInfo info = intent.getParcelableExtra(ScanResultActivity.EXTRA_PACKAGE_INFO);
        // The package sent to ScanResultActivity must be the one at the tapped position in the
        // adapter's current order.
        assertEquals(((PackageInfo) _list.getAdapter().getItem(position)).packageName, info.packageName);
        return info;
    }

    private PackageListFragment fragment() {
        return (PackageListFragment) _activity.getFragmentManager().findFragmentById(R.id.packageListFragment);
    }

    private Toolbar toolbar() {
        return (Toolbar) _activity.findViewById(R.id.toolbar);
    }

    private MenuItem toolbarItem(int id) {
        return toolbar().getMenu().findItem(id);
    }

    private String[] names() {
        String[] names = new String[_list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Each row is built fresh with no recycled view, so the names come from the adapter's
            // current order and filter, not from what is on screen.
            names[i] = text(_list.getAdapter().getView(i, null, _list), R.id.name);
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
