/*
 * Subclasses choose the menu group, the MIME type and the adapter; everything else is shared here.
 * On attach the fragment casts the context it joins to IScanResultProvider and registers for
 * changes, and each ScanResult that arrives builds a new adapter through getAdapter and sets it on
 * the list. Search text and the sort item change that adapter in place, after which the list is
 * reset. Taps and the long-press menu turn the chosen row into a FileDetails whose path becomes a
 * FileProvider content URI for an open or share chooser.
 */
package com.obvelin.assetbrowser.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvelin.assetbrowser.IScanResultChangeListener;
import com.obvelin.assetbrowser.IScanResultProvider;
import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.adapters.BaseAssetAdapter;
import com.obvelin.assetbrowser.models.FileDetails;
import com.obvelin.assetbrowser.models.ScanResult;
import com.ixlatro.utils.L;

import java.io.File;

/**
 * One tab of ScanResultActivity: lists the files of one kind from the activity's ScanResult, with
 * search, sort and a long-press menu, and opens or shares a file through the FileProvider.
 */
public abstract class BaseResultListFragment extends ListFragment implements IScanResultChangeListener {
    /**
     * Item ids of the context menu, equal to the index of each result_context_menu string added in
     * onCreateContextMenu, so the array's order must match these values.
     */
    private static final int CONTEXT_MENU_IDX_OPEN_WITH = 0;
    private static final int CONTEXT_MENU_IDX_SHARE = 1;

    protected ScanResult _scanResult;
    /**
     * Must be set before the first result arrives, since subclasses hand it to the adapter they
     * build in getAdapter.
     */
    private String _cacheDir;
    /**
     * Null until the first result; search and sort check for that before touching it.
     */
    private BaseAssetAdapter _adapter;
    private IScanResultProvider _scanResultProvider;

    /**
     * Must differ between tabs shown together, since each fragment receives every context-menu
     * selection; the image tab uses 0 and the audio tab 1.
     */
    protected abstract int getFragmentSpecificGroupId();

    /**
     * Called on every result update, so it must build a fresh adapter from the given result.
     */
    protected abstract BaseAssetAdapter getAdapter(ScanResult scanResult);

    public void setCacheDir(String cacheDir) {
        _cacheDir = cacheDir;
    }

    protected String getCacheDir() {
        return _cacheDir;
    }

    /**
     * The rows listed, or -1 until a result has arrived.
     */
    public int getCount() {
        return _adapter == null ? -1 : _adapter.getCount();
    }

    /**
     * Subclasses narrow this; the same type is used for both open-with and share.
     */
    protected String getDefaultMimeType() {
        return "*/*";
    }

    protected String[] getContextMenuItems() {
        return getResources().getStringArray(R.array.result_context_menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IScanResultProvider, or this cast throws
        // ClassCastException.
        _scanResultProvider = (IScanResultProvider) context;
        _scanResultProvider.registerForChanges(this);
    }

    @Override
    public void onDetach() {
        // Unregistering first stops the provider from sending updates to a fragment that has left
        // its activity.
        _scanResultProvider.unregister(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the search and sort items from onCreateOptionsMenu never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setFastScrollEnabled(true);
        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    /**
     * May arrive before the view exists; the list then shows the adapter once it is created.
     */
    @Override
    public void scanResultUpdated(ScanResult updatedResult) {
        d(">>> BRLF::scanResultUpdated <<<");
        _scanResult = updatedResult;
        // A new adapter each time, so a filter or sort order applied to the previous one is not
        // carried over.
        _adapter = getAdapter(updatedResult);
        setListAdapter(_adapter);
    }

    protected FileDetails getDetailsAtPosition(int position) {
        // Positions come from the list showing this adapter, so they index its rows as currently
        // filtered and sorted.
        return (FileDetails) _adapter.getItem(position);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A plain tap shares the file; open-with is reached only through the long-press menu.
        share(getDetailsAtPosition(position));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        String[] items = getContextMenuItems();
        for (int i = 0; i < items.length; i++) {
            // Group marks the tab; id and order are the string's index, so ids 0 and 1 meet the
            // constants above.
            menu.add(getFragmentSpecificGroupId(), i, i, items[i]);
        }
    }

    /**
     * Every tab receives the selection; only this fragment's group is handled here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() != getFragmentSpecificGroupId()) {
            // Returning false passes the item on to the next fragment's handler.
            return false;
        }
        // The menu was registered on the ListView, so its info is the AdapterContextMenuInfo of
        // the pressed row.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final FileDetails fd = getDetailsAtPosition(info.position);
        switch (item.getItemId()) {
            case CONTEXT_MENU_IDX_OPEN_WITH:
                openWith(fd);
                break;
            case CONTEXT_MENU_IDX_SHARE:
                share(fd);
                break;
            default:
                d("Unhandled index: " + item.getItemId());
                break;
        }
        // True even for an unknown id, since the group matched and no other tab should act on it.
        return true;
    }

    protected void openWith(FileDetails fileDetails) {
        openAsMimeType(fileDetails, getDefaultMimeType());
    }

    protected void share(FileDetails fileDetails) {
        shareAsMimeType(fileDetails, getDefaultMimeType());
    }

    protected void openAsMimeType(FileDetails fileDetails, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getContentUri(fileDetails), mimeType);
        // Lets the chosen app read the content URI, which points into this app's private files.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is shown every time, even when one app is set as default.
        startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
    }

    protected void shareAsMimeType(FileDetails fileDetails, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // ACTION_SEND carries the file as EXTRA_STREAM rather than as the intent's data.
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, getContentUri(fileDetails));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * The files lie in the app's private cache, so other apps get them through the FileProvider.
     */
    private Uri getContentUri(FileDetails fileDetails) {
        Context context = getContext();
        // The authority, package name plus ".fileprovider", must match the provider in the
        // manifest, and the file must lie under one of its configured paths or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File(fileDetails.fullPath()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_package_list, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Shows the search field open rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                d(">>> BRLF::OQTL::onQueryTextChange -> query: " + query);
                // Typing before a result arrives changes nothing.
                if (_adapter != null) {
                    _adapter.updateFilter(query);
                    refreshListAfterAdapterChanged();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit only refreshes, since the filter already followed each change.
                refreshListAfterAdapterChanged();
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort && _adapter != null) {
            // The adapter reorders itself and returns the icon that now labels the sort item.
            item.setIcon(_adapter.sortThenReturnIconId());
            refreshListAfterAdapterChanged();
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * As in PackageListFragment: the adapter is set again with fast scroll off, so the rows and
     * the sections follow the new filter or order.
     */
    private void refreshListAfterAdapterChanged() {
        final ListView lv = getListView();
        lv.setFastScrollEnabled(false);
        lv.setScrollingCacheEnabled(false);
        lv.setAdapter(_adapter);
        lv.setFastScrollEnabled(true);
        lv.setScrollingCacheEnabled(true);
    }

    protected void d(String message) {
        L.d(message);
    }
}
