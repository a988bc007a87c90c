/*
 * Displays image assets as list rows on top of BaseAssetAdapter, which handles sorting, filtering
 * and sections. Each bound row shows the file name, its folder relative to the cache's unzip
 * directory, a thumbnail loaded from the file URI, and the size. It also shows the pixel
 * dimensions and MIME type read from the image header without decoding pixels.
 */
package com.obvelin.assetbrowser.adapters;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.models.FileDetails;
import com.obvelin.assetbrowser.utils.FileTools;

import java.io.File;
import java.util.Collection;

public class ImageAssetAdapter extends BaseAssetAdapter {
    private PackageManager _packageManager;
    private String _rootPath;

    public ImageAssetAdapter(String cacheDir, PackageManager packageManager, Collection<String> imagePaths, String rootPath) {
        super(cacheDir, imagePaths);
        _packageManager = packageManager;
        _rootPath = rootPath;
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.rowlayout_image_info;
    }

    @Override
    protected Object getViewHolder(View rowView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.fileName = (TextView) rowView.findViewById(R.id.fileName);
        viewHolder.path = (TextView) rowView.findViewById(R.id.path);

        viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
        viewHolder.dimensions = (TextView) rowView.findViewById(R.id.dimensions);
        viewHolder.mimeType = (TextView) rowView.findViewById(R.id.mimeType);
        viewHolder.size = (TextView) rowView.findViewById(R.id.size);

        return viewHolder;
    }

    @Override
    protected void populateViewHolder(Object viewHolderAsObject, FileDetails fd) {
        ViewHolder viewHolder = (ViewHolder) viewHolderAsObject;
        File file = new File(fd.fullPath());
        viewHolder.fileName.setText(file.getName());
        String unzipPath = getCacheDir() + "/unzip";
        // Same folder derivation as the audio rows: the cacheDir + "/unzip" prefix is cut off, and
        // an empty result means the unzip root, shown as "/".
        String relPath = file.getParent().substring(unzipPath.length());
        if (relPath.length() == 0) {
            relPath = "/";
        }
        viewHolder.path.setText(relPath);
        // The image view loads the file itself on every bind, separately from the header read
        // below.
        viewHolder.icon.setImageURI(Uri.fromFile(file));

        viewHolder.size.setText(FileTools.sizeString(file));

        BitmapFactory.Options options = getBitmapFactoryOptions(file);
        viewHolder.dimensions.setText(options.outWidth + " x " + options.outHeight);
        viewHolder.mimeType.setText(options.outMimeType);
    }

    /**
     * With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth, outHeight
     * and outMimeType without allocating a bitmap, so the options object is the result, not the
     * return value of decodeFile.
     */
    private BitmapFactory.Options getBitmapFactoryOptions(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options;
    }

    private static class ViewHolder {
        public TextView fileName;
        public TextView path;

        public TextView dimensions;
        public ImageView icon;
        public TextView mimeType;
        public TextView size;
    }
}
