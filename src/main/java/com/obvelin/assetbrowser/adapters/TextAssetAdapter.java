/*
 * Fills one list row per text asset with its file name, folder, size and MIME type. The three
 * overrides work as a set: one names the row layout, one looks up that layout's TextViews once
 * into a holder, and one fills the holder from a FileDetails.
 */
package com.obvelin.assetbrowser.adapters;

import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.models.FileDetails;
import com.obvelin.assetbrowser.utils.FileTools;

import java.io.File;
import java.util.Collection;

public class TextAssetAdapter extends BaseAssetAdapter {

    public TextAssetAdapter(String cacheDir, Collection<String> items) {
        super(cacheDir, items);
    }

    @Override
    protected int getRowLayoutId() {
        // Shares the unknown-file row layout, so every id looked up in getViewHolder must exist in
        // it.
        return R.layout.rowlayout_unknown_info;
    }

    @Override
    protected Object getViewHolder(View rowView) {
        // Returned as Object and cast back in populateViewHolder, so both methods must use this
        // ViewHolder class.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.path = (TextView) rowView.findViewById(R.id.path);
        viewHolder.fileName = (TextView) rowView.findViewById(R.id.fileName);
        viewHolder.size = (TextView) rowView.findViewById(R.id.size);
        viewHolder.mimeType = (TextView) rowView.findViewById(R.id.mimeType);

        return viewHolder;
    }

    @Override
    protected void populateViewHolder(Object viewHolderAsObject, FileDetails fd) {
        ViewHolder viewHolder = (ViewHolder)viewHolderAsObject;
        File file = new File(fd.fullPath());

        // With cache dir "/c", a file "/c/unzip/assets/a.txt" has parent "/c/unzip/assets";
        // dropping the 8 characters of "/c/unzip" leaves "/assets". Requires the parent to start
        // with this prefix.
        String unzipPath = getCacheDir() + "/unzip";

        // Calculate the path by ignoring the unzip portion
        String path = file.getParent().substring(unzipPath.length());

        // If path is blank, replace with a slash instead
        if (path.length() == 0)
            path = "/";

        // Update the view
        viewHolder.fileName.setText(file.getName());
        viewHolder.path.setText(path);
        viewHolder.size.setText(FileTools.sizeString(file));

        // Try to determine mimetype
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        // getMimeTypeFromExtension returns null when the extension is not known.
        viewHolder.mimeType.setText(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
    }

    /**
     * Holds the row's four views so a reused row is filled without repeated findViewById lookups.
     */
    private static class ViewHolder {
        public TextView fileName;
        public TextView path;
        public TextView size;
        public TextView mimeType;
    }
}
