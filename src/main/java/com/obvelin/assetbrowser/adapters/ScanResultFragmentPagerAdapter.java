/*
 * Supplies a view pager with fragment pages kept in an insertion-ordered list, and builds each tab
 * title from the fragment's type plus an item count. Fragments are appended with addFragment, and
 * getItem and getCount read that same list, so the order of adding fixes each page's position. A
 * result list fragment reporting 12 items under the image type gets the title "Image (12)"; a
 * fragment with no count gets "(--)" instead.
 */
package com.obvelin.assetbrowser.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvelin.assetbrowser.fragments.AudioListFragment;
import com.obvelin.assetbrowser.fragments.BaseResultListFragment;
import com.obvelin.assetbrowser.fragments.ImageListFragment;
import com.obvelin.assetbrowser.fragments.TextListFragment;
import com.obvelin.assetbrowser.fragments.UnknownFilesFragment;
import com.obvelin.assetbrowser.fragments.VideoListFragment;

import java.util.ArrayList;

public class ScanResultFragmentPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> _fragments = new ArrayList<Fragment>();

    public ScanResultFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends at the end, so the new fragment's page index equals the list size before the call.
     */
    public void addFragment(Fragment f) {
        _fragments.add(f);
    }

    @Override
    public Fragment getItem(int i) {
        // A position outside 0 to getCount()-1 throws IndexOutOfBoundsException from the list.
        return _fragments.get(i);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        d(">>> ScanResultFragmentPagerAdapter::getPageTitle " + position + " <<<");

        // Find the appropriate fragment
        Fragment f = _fragments.get(position);

        // Item count, if the fragment can provide one
        int count = -1;
        // -1 means no count is known, and only BaseResultListFragment instances can supply one; a
        // reported count of -1 is therefore also shown as "--".
        if (f instanceof BaseResultListFragment) {
            count = ((BaseResultListFragment)f).getCount();
            d("BaseResultListFragment -> count: " + count);
        } else {
            d("!! " + f.getClass().getName() + " -> count: " + count);
        }

        String title;
        // Checked in order and the first match wins; any other fragment type is labelled with its
        // toString.
        if (f instanceof ImageListFragment) {
            title = "Image";
        } else if (f instanceof TextListFragment) {
            title = "Text";
        } else if (f instanceof AudioListFragment) {
            title = "Audio";
        } else if (f instanceof VideoListFragment) {
            title = "Video";
        } else if (f instanceof UnknownFilesFragment) {
            title = "Unknown";
        } else {
            title = f.toString();
        }

        // Add count if possible
        if (count != -1)
            title += " (" + count + ")";
        else
            title += " (--)";

        d("<<< ScanResultFragmentPagerAdapter::getPageTitle -- " + title + " >>>");

        return title;
    }

    /**
     * Discards its argument, so the trace calls in getPageTitle produce no output.
     */
    private void d(String t) {}
}
