/*
 * Lists installed packages with name, version, icon and APK size, and supports sorting, name
 * filtering and fast-scroll sections. resetInfos copies the packages and caches each display name
 * in _namesByInfo. The name comparators, the filter and the letter sections all read that cache.
 * Every sort, filter or reset ends in updateSectionIndexer, which rebuilds the section data over
 * the filtered list and calls notifyDataSetChanged, so the view refreshes after each of them.
 */
package com.obvelin.assetbrowser.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.comparators.PackageInfoSizeComparator;
import com.obvelin.assetbrowser.models.Sorter;
import com.obvelin.assetbrowser.utils.FileTools;
import com.obvelin.assetbrowser.utils.PackageInfoTools;
import com.ixlatro.utils.StringTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PackageInfoAdapter extends BaseAdapter implements SectionIndexer {
    private final Context _context;
    private final List<PackageInfo> _packageInfos;
    private final List<PackageInfo> _filteredPackageInfos;
    private final PackageManager _packageManager;
    private final HashMap<String, Integer> _indexesBySection;
    private final ArrayList<Integer> _sectionIndexesOfItems;
    /**
     * Display name per package, filled in resetInfos before any sort, because both name
     * comparators and the filter look names up here.
     */
    private final Map<PackageInfo,String> _namesByInfo;
    private String[] _sections;
    private int _sorterIndex = 0;
    /**
     * Order matters: indexes 0 and 1 are the name sorters, which isSorterAlphabetic checks by
     * index, and even indexes are ascending.
     */
    private Sorter[] _sorters = new Sorter[] {
            new Sorter(new AlphaAscendingComparator(), R.drawable.ic_action_sort_alpha),
            new Sorter(new AlphaDescendingComparator(), R.drawable.ic_action_sort_alpha_reverse),
            new Sorter(new PackageInfoSizeComparator(true), R.drawable.ic_action_sort_size),
            new Sorter(new PackageInfoSizeComparator(false), R.drawable.ic_action_sort_size_reverse),
    };

    static private class ViewHolder {
        public TextView name;
        public TextView version;
        public ImageView icon;
        public TextView size;
    }

    /**
     * The collections and the package manager are set before resetInfos, which uses the manager to
     * resolve names and fills every collection.
     */
    public PackageInfoAdapter(Context context, PackageManager packageManager, PackageInfo[] packageInfos) {
        _context = context;
        _packageManager = packageManager;
        _packageInfos = new ArrayList<PackageInfo>();
        _filteredPackageInfos = new ArrayList<PackageInfo>();
        _namesByInfo = new HashMap<PackageInfo, String>();

        _indexesBySection = new HashMap<String, Integer>();
        _sectionIndexesOfItems = new ArrayList<Integer>();

        resetInfos(packageInfos);
    }

    /**
     * Tied to the positions of the two name sorters in _sorters.
     */
    private boolean isSorterAlphabetic() {
        return _sorterIndex == 0 || _sorterIndex == 1;
    }

    private boolean isSorterAscending() {
        return (_sorterIndex % 2) == 0;
    }

    /**
     * The names are cached inside the loop before sorting, since the comparators would otherwise
     * find no name. Any previous filter is discarded.
     */
    public void resetInfos(PackageInfo[] packageInfos) {
        debugLog(">>> PIA::resetInfos <<<");
        _packageInfos.clear();
        _filteredPackageInfos.clear();
        _namesByInfo.clear();
        for (PackageInfo pi : packageInfos) {
            _packageInfos.add(pi);
            _filteredPackageInfos.add(pi);
            _namesByInfo.put(pi, PackageInfoTools.getNameToUse(pi, _packageManager).toString());
        }
        sortAndUpdateSectionIndexer();
        debugLog("<<< PIA::resetInfos >>>");
    }

    private void updateSectionIndexer() {
        debugLog(">>> PackageInfoAdapter::updateSectionIndexer <<<");
        _indexesBySection.clear();
        _sectionIndexesOfItems.clear();

        int sectionIndex = -1;
        if (isSorterAlphabetic()) {
            String currentFirstLetter = null;
            ArrayList<String> keyList = new ArrayList<String>();
            for (int i = 0; i < _filteredPackageInfos.size(); i++) {
                PackageInfo pi = _filteredPackageInfos.get(i);
                // A new section starts when the first letter of the cached name changes, ignoring
                // case; names must be non-empty.
                String firstLetter = _namesByInfo.get(pi).subSequence(0, 1).toString();
                if (!firstLetter.equalsIgnoreCase(currentFirstLetter)) {
                    sectionIndex++;
                    currentFirstLetter = firstLetter;
                    String upper = firstLetter.toUpperCase(Locale.ENGLISH);
                    _indexesBySection.put(upper, i);
                    keyList.add(upper);
                }
                _sectionIndexesOfItems.add(sectionIndex);
            }
            // Labels keep their run order, so a descending name sort yields sections from Z to A.
            _sections = new String[keyList.size()];
            _sections = keyList.toArray(_sections);
        } else {
            ArrayList<String> keyList = new ArrayList<String>();
            String currentSizeString = null;
            for (int i = 0; i < _filteredPackageInfos.size(); i++) {
                PackageInfo pi = _filteredPackageInfos.get(i);

                // The size buckets use the length of the APK at publicSourceDir, rounded to the
                // nearest megabyte; under half a megabyte gives "< 1MB".
                long fileSize = new File(pi.applicationInfo.publicSourceDir).length();
                long sizeInMb = Math.round((double) fileSize / (1024 * 1024));
                String s;
                if (sizeInMb == 0) {
                    s = "< 1MB";
                } else {
                    s = sizeInMb + "MB";
                }
                if (!s.equalsIgnoreCase(currentSizeString)) {
                    sectionIndex++;
                    currentSizeString = s;
                    String upper = s.toUpperCase(Locale.ENGLISH);
                    _indexesBySection.put(upper, i);
                    keyList.add(upper);
                }
                _sectionIndexesOfItems.add(sectionIndex);
            }
            debugLog("Setting _sections..." + StringTools.join(keyList, ", "));
            _sections = new String[keyList.size()];
            _sections = keyList.toArray(_sections);
        }
        // Refreshing here covers sorting, filtering and resetting, since each of them ends in this
        // method.
        notifyDataSetChanged();
        debugLog("<<< PackageInfoAdapter::updateSectionIndexer >>>");
    }

    /**
     * Cycles through the four sorters (3 wraps to 0), re-sorts, and returns the new sorter's icon
     * for the caller.
     */
    public int toggleThenReturnIcon() {
        debugLog(">>> PackageInfoAdapter::sortThenReturnIconId() <<<");
        _sorterIndex = (_sorterIndex + 1) % _sorters.length;

        int i = sortAndUpdateSectionIndexer();
        debugLog("<<< PackageInfoAdapter::sortThenReturnIconId() >>>");
        return i;
    }

    /**
     * A case-insensitive substring test on the cached names. Rows keep _packageInfos order, which
     * is already sorted, and the following index rebuild also refreshes the list.
     */
    public void updateFilter(String filter) {
        _filteredPackageInfos.clear();
        String filterLowerCase = filter.toLowerCase();
        for (PackageInfo pi : _packageInfos) {
            if (_namesByInfo.get(pi).toLowerCase().contains(filterLowerCase)) {
                _filteredPackageInfos.add(pi);
            }
        }
        updateSectionIndexer();
    }

    private int sortAndUpdateSectionIndexer() {
        return sortAndUpdateSectionIndexerWith(_sorters[_sorterIndex]);
    }

    private int sortAndUpdateSectionIndexerWith(Sorter sorter) {
        debugLog(">>> PIA::sortAndUpdateSectionIndexerWith <<<");
        Collections.sort(_packageInfos, sorter.getComparator());
        Collections.sort(_filteredPackageInfos, sorter.getComparator());
        updateSectionIndexer();
        int iconId = sorter.getIconId();
        debugLog("<<< PIA::sortAndUpdateSectionIndexerWith >>>");
        return iconId;
    }

    @Override
    public int getCount() {
        return _filteredPackageInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return _filteredPackageInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        debugLog(">>> PIA::getView <<<");
        View rowView;

        ViewHolder viewHolder;
        rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.rowlayout_package_info, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.icon = (ImageView)rowView.findViewById(R.id.icon);
            viewHolder.version = (TextView) rowView.findViewById(R.id.version);
            viewHolder.size = (TextView) rowView.findViewById(R.id.size);
            rowView.setTag(viewHolder);
        } else {
            viewHolder =  (ViewHolder)rowView.getTag();
        }

        // The name is resolved again here rather than read from _namesByInfo; the icon is loaded
        // and the APK size computed on each bind.
        PackageInfo info = _filteredPackageInfos.get(position);
        viewHolder.name.setText(PackageInfoTools.getNameToUse(info, _packageManager));
        viewHolder.version.setText(info.versionName);
        File f = new File(info.applicationInfo.publicSourceDir);
        viewHolder.size.setText(FileTools.sizeString(f));
        viewHolder.icon.setImageDrawable(info.applicationInfo.loadIcon(_packageManager));
        debugLog("<<< PIA::getView >>>");
        return rowView;
    }

    @Override
    public int getPositionForSection(int section) {
        // There is no clamping here, unlike the asset adapter, so section must be below
        // _sections.length.
        int pos = _indexesBySection.get(_sections[section]);
        debugLog("--- getPositionForSection: secIdx: " + section + ", section: " + _sections[section] + " pos: " + pos);
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        int sec = _sectionIndexesOfItems.get(position);
        debugLog(">>> getSectionForPosition: pos: " + position + ", sec: " + sec);
        return sec;
    }

    @Override
    public Object[] getSections() {
        debugLog(">>> getSections");
        return _sections;
    }

    /**
     * Both name comparators order by the cached names, case-insensitively.
     */
    private class AlphaAscendingComparator implements Comparator<PackageInfo> {
        @Override
        public int compare(PackageInfo o1, PackageInfo o2) {
            return String.CASE_INSENSITIVE_ORDER.compare(_namesByInfo.get(o1), _namesByInfo.get(o2));
        }
    }

    /**
     * Swapping the arguments reverses the ascending order.
     */
    private class AlphaDescendingComparator implements Comparator<PackageInfo> {
        @Override
        public int compare(PackageInfo o1, PackageInfo o2) {
            return String.CASE_INSENSITIVE_ORDER.compare(_namesByInfo.get(o2), _namesByInfo.get(o1));
        }
    }

    private void debugLog(String message) {
    }
}
