/*
 * Holds a list of extracted asset files for a list view, keeps it sorted and filtered, and builds
 * the fast-scroll section index that SectionIndexer exposes. Subclasses supply only the row layout
 * and the per-row binding, which getView calls through a view-holder pattern. Constructor,
 * resetFileDetails, sortThenReturnIconId and updateFilter all end by rebuilding the section data.
 * That data is computed over the filtered list with the current sorter, so the sections, their
 * start positions and each row's section number always describe the rows the list shows.
 */
package com.obvelin.assetbrowser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.comparators.FileDetailsComparator;
import com.obvelin.assetbrowser.models.FileDetails;
import com.obvelin.assetbrowser.models.Sorter;
import com.ixlatro.utils.L;
import com.ixlatro.utils.StringTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

abstract public class BaseAssetAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Full set of files in the current sort order; filtering reads from it and never changes it.
     */
    private ArrayList<FileDetails> _files;
    /**
     * Rows actually shown. They are rebuilt from _files in _files order, so they stay sorted
     * without sorting again after a filter.
     */
    private ArrayList<FileDetails> _filteredFiles;
    private String _cacheDir;

    /**
     * Template hooks: getView inflates getRowLayoutId once per new row, stores the getViewHolder
     * result as the row's tag, and passes that same object back to populateViewHolder on every
     * bind.
     */
    abstract protected int getRowLayoutId();

    abstract protected Object getViewHolder(View rowView);

    abstract protected void populateViewHolder(Object viewHolderAsObject, FileDetails fileDetails);

    /**
     * Maps each upper-cased section label to the position of the first filtered row in that
     * section.
     */
    private final HashMap<String, Integer> _indexesBySection;
    /**
     * Section number of each filtered row, indexed by position.
     */
    private final ArrayList<Integer> _sectionIndexesOfItems;
    private String[] _sections;
    private boolean _sortAscending;
    private int _sorterIndex = 0;
    /**
     * Sorters come in ascending/descending pairs, so an even _sorterIndex means ascending; cycling
     * walks name, path, then size.
     */
    private Sorter[] _sorters = new Sorter[] {
            new Sorter(new FileDetailsComparator(FileDetailsComparator.TYPE_FILE_NAME, true), R.drawable.ic_action_sort_alpha),
            new Sorter(new FileDetailsComparator(FileDetailsComparator.TYPE_FILE_NAME, false), R.drawable.ic_action_sort_alpha_reverse),
            new Sorter(new FileDetailsComparator(FileDetailsComparator.TYPE_FILE_PATH, true), R.drawable.ic_action_sort_dir),
            new Sorter(new FileDetailsComparator(FileDetailsComparator.TYPE_FILE_PATH, false), R.drawable.ic_action_sort_dir_reverse),
            new Sorter(new FileDetailsComparator(FileDetailsComparator.TYPE_FILE_SIZE, true), R.drawable.ic_action_sort_size),
            new Sorter(new FileDetailsComparator(FileDetailsComparator.TYPE_FILE_SIZE, false), R.drawable.ic_action_sort_size_reverse),
    };

    public BaseAssetAdapter(String cacheDir, Collection<String> paths) {
        traceLog(">>> BaseAssetAdapter(context, paths) <<<");
        _cacheDir = cacheDir;
        _files = new ArrayList<FileDetails>();
        _filteredFiles = new ArrayList<FileDetails>();
        String unzipPath = _cacheDir + "/unzip/";
        for (String p : paths) {
            File f = new File(p);
            FileDetails fd = FileDetails.fromFile(unzipPath, f);
            _files.add(fd);
            _filteredFiles.add(fd);
        }
        _sortAscending = true;

        debugLog("Constructing BaseAssetAdapter -> Sorting collection of paths - size: " + paths.size());
        // Both lists are sorted with the same comparator so that filtering, which copies from
        // _files in order, yields sorted rows.
        Collections.sort(_files, _sorters[_sorterIndex].getComparator());
        Collections.sort(_filteredFiles, _sorters[_sorterIndex].getComparator());

        // The section collections are created only after sorting, but before updateSectionIndexer,
        // which clears and fills them.
        _indexesBySection = new HashMap<String, Integer>();
        _sectionIndexesOfItems = new ArrayList<Integer>();
        updateSectionIndexer();
        traceLog("<<< BaseAssetAdapter(context, paths) >>>");
    }

    /**
     * Replaces the contents of both lists, so any earlier filter is dropped and every file is
     * shown again. It then re-sorts with the current sorter and rebuilds the sections.
     */
    public void resetFileDetails(FileDetails[] fileDetails) {
        L.d(">>> BAA::resetInfos <<<");
        _files.clear();
        _filteredFiles.clear();
        for (FileDetails fd : fileDetails) {
            _files.add(fd);
            _filteredFiles.add(fd);
        }
        sortAndUpdateSectionIndexer();
        L.d("<<< BAA::resetInfos >>>");
    }

    protected List<Sorter> getSpecificSorters() {
        return null;
    }

    protected String getCacheDir() {
        return _cacheDir;
    }

    @Override
    public int getCount() {
        return _filteredFiles.size();
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) L.d("getItem: " + position);
        return _filteredFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Object viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(getRowLayoutId(), parent, false);
            viewHolder = getViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder made for it, so no layout lookups are
            // repeated.
            viewHolder = rowView.getTag();
        }

        FileDetails fd = (FileDetails) getItem(position);
        populateViewHolder(viewHolder, fd);

        return rowView;
    }

    @Override
    public Object[] getSections() {
        return _sections;
    }

    @Override
    public int getPositionForSection(int section) {
        traceLog(">>> BAA::getPositionForSection: " + section + " <<<");
        // A section past the end is clamped to the last section. Example: with sections A, B, C,
        // asking for 5 returns the first row of C.
        int pos = _sections.length > section ? _indexesBySection.get(_sections[section]) : _indexesBySection.get(_sections[_sections.length - 1]);
        traceLog("<<< BAA::getPositionForSection: " + section + ", pos: " + pos + " >>>");
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        return _sectionIndexesOfItems.get(position);
    }

    /**
     * Advances to the next sorter, wrapping from 5 back to 0. The direction comes from index
     * parity, and the method returns the new sorter's icon for the caller to display.
     */
    public int sortThenReturnIconId() {
        traceLog(">>> BAA::sortThenReturnIconId <<<");
        _sorterIndex = (_sorterIndex + 1) % _sorters.length;
        _sortAscending = (_sorterIndex % 2) == 0;
        int i = sortAndUpdateSectionIndexer();
        traceLog("<<< BAA::sortThenReturnIconId >>>");
        return i;
    }

    private int sortAndUpdateSectionIndexer() {
        return sortAndUpdateSectionIndexerWith(_sorters[_sorterIndex]);
    }

    private int sortAndUpdateSectionIndexerWith(Sorter sorter) {
        Collections.sort(_files, sorter.getComparator());
        Collections.sort(_filteredFiles, sorter.getComparator());
        updateSectionIndexer();
        return sorter.getIconId();
    }

    public boolean isAscending() {
        return _sortAscending;
    }

    private void updateSectionIndexer() {
        traceLog(">>> BAA::updateSectionIndexer <<<");
        _indexesBySection.clear();
        _sectionIndexesOfItems.clear();

        // The section scheme follows the kind of the active comparator: letters for text sorts,
        // megabyte buckets for size sorts.
        FileDetailsComparator fdc = ((FileDetailsComparator) _sorters[_sorterIndex].getComparator());
        int sectionIndex = -1;
        if (fdc.isAlphabetic()) {
            debugLog("Alphabetic comparator");
            String currentFirstLetter = null;
            ArrayList<String> keyList = new ArrayList<String>();
            for (int i = 0; i < getCount(); i++) {
                FileDetails fileDetails = (FileDetails)getItem(i);
                // A new section starts whenever the first character of the compare text changes,
                // ignoring case. The compare text must therefore be non-empty.
                String firstLetter = fdc.getTextForCompare(fileDetails).subSequence(0, 1).toString();
                if (!firstLetter.equalsIgnoreCase(currentFirstLetter)) {
                    sectionIndex++;
                    currentFirstLetter = firstLetter;
                    String upper = firstLetter.toUpperCase(Locale.ENGLISH);
                    debugLog("Adding to _indexesBySection: upper: " + upper + ", i: " + i);
                    _indexesBySection.put(upper, i);
                    keyList.add(upper);
                    debugLog("Adding to keylist: " + upper);
                }
                _sectionIndexesOfItems.add(sectionIndex);
            }
            // The labels are put in case-insensitive order and reversed for a descending sorter,
            // so the section array follows the sort direction.
            Collections.sort(keyList, String.CASE_INSENSITIVE_ORDER);
            if (!_sortAscending) {
                Collections.reverse(keyList);
            }
            _sections = new String[keyList.size()];
            _sections = keyList.toArray(_sections);

            debugLog("_sections.length: " + _sections.length);
        } else if (fdc.isNumeric()) {
            debugLog("Numeric comparator");
            ArrayList<String> keyList = new ArrayList<String>();
            String currentSizeString = null;
            for (int i = 0; i < getCount(); i++) {
                FileDetails fileDetails = (FileDetails)getItem(i);

                long fileSize = fileDetails.getSize();
                // Rounds to the nearest megabyte. Example: 1,572,864 bytes is 1.5 MB and becomes
                // "2MB". Exactly 524,288 bytes is 0.5 and rounds to 1, so "< 1MB" covers only
                // files under half a megabyte.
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
            L.d("Setting _sections..." + StringTools.join(keyList, ", "));
            _sections = new String[keyList.size()];
            _sections = keyList.toArray(_sections);
        }

        traceLog("<<< BAA::updateSectionIndexer >>>");
    }

    /**
     * The match is a case-insensitive substring test on the relative path, and an empty filter
     * matches every file. The section index is rebuilt because the row positions change.
     */
    public void updateFilter(String filter) {
        traceLog(">>> BaseAssetAdapter::updateFilter <<<");

        _filteredFiles.clear();
        String filterLowerCase = filter.toLowerCase();
        int matchCount = 0;
        for (FileDetails fd : _files) {
            boolean matches = fd.relativePath().toLowerCase().contains(filterLowerCase);
            if (matches) {
                // Only the first nine matches are logged, to keep output short on large sets.
                if (++matchCount < 10) {
                    debugLog("Matching filter[" + filter + "] path[" + fd.relativePath() + "]");
                }
                _filteredFiles.add(fd);
            }
        }
        debugLog("_filteredFiles.count: " + _filteredFiles.size());
        updateSectionIndexer();

        traceLog("<<< BaseAssetAdapter::updateFilter >>>");
    }

    private static void traceLog(String message) {
    }

    private static void debugLog(String message) {
    }
}
