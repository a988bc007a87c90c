/*
 * Shows the installed packages as a searchable, sortable, pull-to-refresh list and passes the
 * tapped package to the host. Loading works by starting PackageInfoQueryService; its results come
 * back as a local PackageInfoQueryComplete broadcast, which is received only between onResume and
 * onPause, and go to updatePackages. updatePackages creates or refills one PackageInfoAdapter.
 * onResume also reuses the service's last results, if any, so a list appears without waiting for a
 * new query. The search box and the sort menu item change the adapter's filter or order and then
 * reattach it to the list, and the scroll position survives recreation through the saved-state
 * bundle.
 */
package com.obvelin.assetbrowser.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.adapters.PackageInfoAdapter;
import com.obvelin.assetbrowser.broadcasts.PackageInfoQueryComplete;
import com.obvelin.assetbrowser.services.PackageInfoQueryService;
import com.ixlatro.utils.L;

public class PackageListFragment extends ListFragment {
    /**
     * Scroll position (first visible row and its pixel offset). It is written in
     * onSaveInstanceState, read back in onCreate when the screen is recreated, and kept in fields
     * so that onResume can reapply it.
     */
    private int _index;
    private int _top;
    /**
     * Pull-to-refresh container; its spinner is turned on for the first load and turned off each
     * time updatePackages delivers a list.
     */
    private SwipeRefreshLayout _refreshLayout;
    /**
     * The attached context, cast in attachListener; it receives the PackageInfo of each tapped
     * row.
     */
    private OnPackageSelectedListener _packageSelectedCallback;
    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so broadcasts sent
     * while paused are not delivered here; onResume makes up for that with the service's last
     * results.
     */
    private BroadcastReceiver _broadcastReceiver;

    /**
     * Must be implemented by the activity or context this fragment attaches to, or attaching
     * throws.
     */
    public interface OnPackageSelectedListener {
        void packageSelected(PackageInfo packageInfo);
    }

    /**
     * Both onAttach overloads bind the listener, so it is set whichever one the platform calls;
     * when both run, the same reference is simply assigned again.
     */
    @Override
    public void onAttach(Activity activity) {
        t(">>> PackageListFragment::onAttach(Activity) <<<");
        super.onAttach(activity);
        attachListener(activity);
        t("<<< PackageListFragment::onAttach(Activity) >>>");
    }

    @Override
    public void onAttach(Context context) {
        t(">>> PackageListFragment::onAttach(Context) <<<");
        super.onAttach(context);
        attachListener(context);
        t("<<< PackageListFragment::onAttach(Context) >>>");
    }

    /**
     * A ClassCastException is logged and rethrown, so a host without the callback fails at attach
     * time and not at the first tap.
     */
    private void attachListener(Context activity) {
        try {
            _packageSelectedCallback = (OnPackageSelectedListener) activity;
        } catch (ClassCastException e) {
            L.e("Attaching context must implement OnPackageSelectedListener", e);
            throw e;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        t(">>> PackageListFragment::onCreateView <<<");

        // Inflated without attaching to container, as onCreateView requires; the layout must
        // contain a SwipeRefreshLayout with id swipeRefreshLayout, or the cast below fails.
        View rootView = inflater.inflate(R.layout.fragment_refreshable_list, container, false);

        _refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // A pull-down asks the service for a fresh list; the spinner stays visible until
        // updatePackages turns it off.
        _refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                L.d("Refresh pull-down...");
                refreshPackages();
            }
        });

        // Posting delays the first query and the spinner until the view is attached to its window.
        _refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshPackages();
                _refreshLayout.setRefreshing(true);
            }
        });

        setHasOptionsMenu(true);

        t("<<< PackageListFragment::onCreateView >>>");
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // top stays 0 when the list has no visible child, for example before any adapter is set.
        int top = 0;
        super.onSaveInstanceState(outState);
        View v = getListView().getChildAt(0);
        int index = getListView().getFirstVisiblePosition();
        if (v != null) {
            // Offset of the first visible row from the top padding: a row whose top is at -20 with
            // 10px padding gives top = -30, and setSelectionFromTop(index, -30) puts it back in
            // the same place.
            top = (v.getTop() - getListView().getPaddingTop());
        }

        outState.putInt("PLF.index", index);
        outState.putInt("PLF.top", top);
        // Also kept in the fields, so a later onResume on this same instance restores the same
        // position.
        _index = index;
        _top = top;
    }

    @Override
    public void onCreate(Bundle savedBundleState) {
        t(">>> PackageListFragment::onCreate <<<");
        super.onCreate(savedBundleState);
        // Set only when the fragment is recreated; on a fresh start both fields stay 0, which is
        // the top of the list.
        if (savedBundleState != null) {
            _index = savedBundleState.getInt("PLF.index");
            _top = savedBundleState.getInt("PLF.top");
        }
        // Unpacks the result array from the broadcast and rebuilds or refills the adapter;
        // LocalBroadcastManager delivers it on the main thread.
        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                t(">>> PackageListFragment::onReceive <<<");
                PackageInfo[] packageInfos = PackageInfoQueryComplete.getResult(intent);
                updatePackages(packageInfos);
                t("<<< PackageListFragment::onReceive >>>");
            }
        };
        setHasOptionsMenu(true);
        t("<<< PackageListFragment::onCreate >>>");
    }

    @Override
    public void onResume() {
        t(">>> PackageListFragment::onResume <<<");
        super.onResume();
        // Registered here and not in onCreate, so no update reaches the fragment while it is not
        // showing.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_broadcastReceiver, new IntentFilter(PackageInfoQueryComplete.ACTION_NAME));
        // Results cached from an earlier query fill the list at once; this step is skipped when no
        // query has finished yet.
        if (PackageInfoQueryService.getLastResults() != null) {
            updatePackages(PackageInfoQueryService.getLastResults());
        }
        // Restores the row and pixel offset read in onCreate or saved in onSaveInstanceState.
        getListView().setSelectionFromTop(_index, _top);
        t("<<< PackageListFragment::onResume >>>");
    }

    @Override
    public void onPause() {
        t(">>> PackageListFragment::onPause <<<");
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_broadcastReceiver);
        t("<<< PackageListFragment::onPause >>>");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        t(">>> PackageListFragment::onCreateOptionsMenu <<<");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_package_list, menu);

        // The searchable configuration is looked up for the host activity's component, so the
        // search box uses whatever search setup that activity declares.
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        L.d("searchView: " + searchView);
        final ComponentName componentName = getActivity().getComponentName();
        L.d("componentName: " + componentName);
        final SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);
        L.d("searchableInfo: " + searchableInfo);
        searchView.setSearchableInfo(searchableInfo);
        // Keeps the search field expanded instead of collapsing to an icon.
        searchView.setIconifiedByDefault(false);
        // Each keystroke narrows the list at once; a submit only reattaches the adapter, because
        // the filter already matches the typed text.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                L.d(">>> PLF::OQTL::onQueryTextChange -> query: " + query);
                // Nothing to filter until the first package list has arrived.
                if (_packageInfoAdapter == null) {
                    return true;
                }
                // Update the filter of the list and refresh
                _packageInfoAdapter.updateFilter(query);
                refreshListAfterAdapterChanged();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                L.d(">>> PLF::OQTL::onQueryTextSubmit -> query: " + query);
                refreshListAfterAdapterChanged();
                return true;
            }
        });

        t("<<< PackageListFragment::onCreateOptionsMenu >>>");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        // The sort item toggles the order; any other item goes to the default handling.
        if (id == R.id.action_sort) {
            sortByAlphabet(item);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Created on the first result and refilled afterwards, so the same adapter instance is reused
     * across refreshes.
     */
    private PackageInfoAdapter _packageInfoAdapter;
    /**
     * Called with a full result array both from the broadcast receiver and from onResume.
     */
    private void updatePackages(PackageInfo[] packageInfos) {
        t(">>> PackageListFragment::updatePackages <<<");
        if (_packageInfoAdapter == null) {
            L.d("Creating adapter...");
            _packageInfoAdapter = new PackageInfoAdapter(getActivity(), getActivity().getPackageManager(), packageInfos);
        } else {
            L.d("Updating adapter...");
            _packageInfoAdapter.resetInfos(packageInfos);
        }

        L.d("Setting adapter...");
        // Set on every call, which also reattaches an adapter that already exists.
        setListAdapter(_packageInfoAdapter);

        // Ends the spinner started by the first load or by a pull-down.
        _refreshLayout.setRefreshing(false);
        final ListView lv = getListView();
        // A new click listener is installed on each update; it looks up the tapped position in the
        // adapter, so positions refer to the adapter's current filtered and sorted items.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L.v("onItemClick: " + parent + ", " + view + ", " + position + ", " + id);
                if (parent == lv) {
                    L.d("YAY");
                }
                PackageInfo pi = (PackageInfo) _packageInfoAdapter.getItem(position);
                _packageSelectedCallback.packageSelected(pi);
            }
        });
        t("<<< PackageListFragment::updatePackages >>>");
    }

    private void sortByAlphabet(MenuItem item) {
        // Nothing to sort until the first package list has arrived.
        if (_packageInfoAdapter == null) {
            return;
        }
        // The adapter flips its order and returns the icon for the new state, which is then shown
        // on the menu item.
        final int drawableId = _packageInfoAdapter.toggleThenReturnIcon();
        item.setIcon(drawableId);

        refreshListAfterAdapterChanged();
    }

    /**
     * Setting the adapter again makes the list rebuild its rows; fast scroll and the scrolling
     * cache are turned off around the swap and turned back on afterwards.
     */
    private void refreshListAfterAdapterChanged() {
        final ListView lv = getListView();
        lv.setFastScrollEnabled(false);
        lv.setScrollingCacheEnabled(false);
        lv.setAdapter(_packageInfoAdapter);
        lv.setFastScrollEnabled(true);
        lv.setScrollingCacheEnabled(true);
    }

    /**
     * The result comes back later as a PackageInfoQueryComplete broadcast, not as a return value.
     */
    private void refreshPackages() {
        final Activity activity = getActivity();
        final Intent intent = new Intent(activity, PackageInfoQueryService.class);
        activity.startService(intent);
    }

    private static void t(final String message) {
        L.d(message);
    }
}
