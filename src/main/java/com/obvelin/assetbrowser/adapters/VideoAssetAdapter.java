/*
 * Lists video assets with the shared unknown-file row layout, showing each file's name, folder
 * under the extraction directory, size and MIME type. getViewHolder finds the row's TextViews
 * once, and populateViewHolder casts that holder back and fills it from a FileDetails.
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

public class VideoAssetAdapter extends BaseAssetAdapter {

    public VideoAssetAdapter(String cacheDir, Collection<String> items) {
        super(cacheDir, items);
    }

    @Override
    protected int getRowLayoutId() {
        // Uses the same layout as the other asset types, so its ids must match the lookups below.
        return R.layout.rowlayout_unknown_info;
    }

    @Override
    protected Object getViewHolder(View rowView) {
        // populateViewHolder casts this back to ViewHolder, so a different holder type here would
        // throw ClassCastException there.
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

        // The displayed path is the parent folder with the extraction directory cut off: with
        // cache dir "/x", a parent of "/x/unzip/movies" leaves "/movies". The parent must begin
        // with this prefix.
        String unzipPath = getCacheDir() + "/unzip";
        String path = file.getParent().substring(unzipPath.length());

        // If path is blank, replace with a slash instead
        if (path.length() == 0)
            path = "/";

        viewHolder.fileName.setText(file.getName());
        viewHolder.path.setText(path);
        viewHolder.size.setText(FileTools.sizeString(file));

        // Try to determine mimetype
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        // The lookup yields null for an extension it does not recognise.
        viewHolder.mimeType.setText(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
    }

    /**
     * Caches the four views of one row.
     */
    private static class ViewHolder {
        public TextView fileName;
        public TextView path;
        public TextView size;
        public TextView mimeType;
    }
}
