/*
 * Displays audio assets as list rows on top of BaseAssetAdapter, which owns the list, sorting,
 * filtering and section index. This subclass supplies only the row layout. It builds a holder of
 * four text views once per inflated row, and on every bind fills it with the file name, the folder
 * relative to the cache's unzip directory, a size string and a MIME type looked up from the
 * extension.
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

public class AudioAssetAdapter extends BaseAssetAdapter {

    public AudioAssetAdapter(String cacheDir, Collection<String> paths) {
        super(cacheDir, paths);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.rowlayout_unknown_info;
    }

    @Override
    protected Object getViewHolder(View rowView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.path = (TextView) rowView.findViewById(R.id.path);
        viewHolder.fileName = (TextView) rowView.findViewById(R.id.fileName);
        viewHolder.size = (TextView) rowView.findViewById(R.id.size);
        viewHolder.mimeType = (TextView) rowView.findViewById(R.id.mimeType);

        return viewHolder;
    }

    @Override
    protected void populateViewHolder(Object viewHolderAsObject, FileDetails fileDetails) {
        ViewHolder viewHolder = (ViewHolder) viewHolderAsObject;

        File file = new File(fileDetails.fullPath());
        String unzipPath = getCacheDir() + "/unzip";
        // Strips the cacheDir + "/unzip" prefix from the parent folder, so every path is expected
        // to lie under it. Example: cacheDir "/c" and file "/c/unzip/res/a.ogg" give "/res"; a
        // file directly in "/c/unzip" gives "", which is shown as "/".
        String relPath = file.getParent().substring(unzipPath.length());
        if (relPath.length() == 0) {
            relPath = "/";
        }
        viewHolder.fileName.setText(file.getName());
        viewHolder.path.setText(relPath);

        viewHolder.size.setText(FileTools.sizeString(file));

        // The MIME type comes only from the file name's extension; the file's bytes are never
        // read.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        viewHolder.mimeType.setText(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
    }

    private static class ViewHolder {
        public TextView path;
        public TextView fileName;
        public TextView size;
        public TextView mimeType;
    }
}
