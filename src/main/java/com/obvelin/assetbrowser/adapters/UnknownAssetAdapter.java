/*
 * Shows one row per file that fell into no other category, with its folder, name, size and a MIME
 * type guessed from the extension. getViewHolder caches the row's TextViews once, and
 * populateViewHolder later fills them from a FileDetails.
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

public class UnknownAssetAdapter extends BaseAssetAdapter {
    public UnknownAssetAdapter(String cacheDir, Collection<String> items) {
        super(cacheDir, items);
    }

    @Override
    protected int getRowLayoutId() {
        // The layout must contain the path, fileName, mimeType and size ids used below.
        return R.layout.rowlayout_unknown_info;
    }

    @Override
    protected Object getViewHolder(View rowView) {
        // Cast back to this class in populateViewHolder, so the two methods must agree on it.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.path = (TextView) rowView.findViewById(R.id.path);
        viewHolder.fileName = (TextView) rowView.findViewById(R.id.fileName);
        viewHolder.mimeType = (TextView) rowView.findViewById(R.id.mimeType);
        viewHolder.size = (TextView) rowView.findViewById(R.id.size);

        return viewHolder;
    }

    @Override
    protected void populateViewHolder(Object viewHolderAsObject, FileDetails fd) {
        ViewHolder viewHolder = (ViewHolder)viewHolderAsObject;
        File file = new File(fd.fullPath());

        // With cache dir "/data/cache", the prefix "/data/cache/unzip" is 17 characters, so a
        // parent of "/data/cache/unzip/res/raw" becomes "/res/raw"; a file directly in the unzip
        // folder leaves "" which becomes "/".
        String unzipPath = getCacheDir() + "/unzip";

        // Calculate the path by ignoring the unzip portion
        String path = file.getParent().substring(unzipPath.length());

        // If path is blank, replace with a slash instead
        if (path.length() == 0)
            path = "/";

        // Update the view
        viewHolder.path.setText(path);
        viewHolder.fileName.setText(file.getName());
        viewHolder.size.setText(FileTools.sizeString(file));

        // Try to determine mimetype
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        // The extension is taken from the full path; when no MIME type is known the lookup returns
        // null.
        viewHolder.mimeType.setText(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
    }

    /**
     * Lets one lookup per row serve every later rebind.
     */
    private static class ViewHolder {
        public TextView path;
        public TextView fileName;
        public TextView mimeType;
        public TextView size;
    }
}
