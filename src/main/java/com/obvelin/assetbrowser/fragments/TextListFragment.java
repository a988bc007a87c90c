package com.obvelin.assetbrowser.fragments;

import android.content.Context;
import android.view.MenuItem;

import com.obvelin.assetbrowser.adapters.BaseAssetAdapter;
import com.obvelin.assetbrowser.adapters.TextAssetAdapter;
import com.obvelin.assetbrowser.models.FileDetails;
import com.obvelin.assetbrowser.models.ScanResult;
import com.obvelin.assetbrowser.utils.AssetManagerTools;
import com.ixlatro.utils.L;

import java.io.File;
import java.io.FileOutputStream;

public class TextListFragment extends BaseResultListFragment {
    private TextAssetAdapter _adapter;

    @Override
    protected int getFragmentSpecificGroupId() {
        // Context-menu group id that keeps this list's items apart from the other result lists,
        // which use 3 for unknown files and 4 for videos.
        return 2;
    }

    @Override
    protected String getDefaultMimeType() { return "text/*"; }

    @Override
    protected BaseAssetAdapter getAdapter(ScanResult scanResult) {
        // Created on the first call only; while it exists, later scan results passed in are
        // ignored.
        if (_adapter == null) {
            _adapter = new TextAssetAdapter(getCacheDir(), scanResult.textFiles);
        }
        return _adapter;
    }

    @Override
    protected void share(FileDetails fileDetails) {
        L.d(">>> TLF::itemClicked <<<");
        // Any name ending in xml matches, e.g. "main.xml", and also a name with no dot before the
        // suffix.
        if (fileDetails.getName().endsWith("xml")) {
            String decompilePath = getContext().getCacheDir() + "/decompile/";
            final FileDetails decompileResult = decompileXml(
                    getContext(),
                    _scanResult.packageName,
                    fileDetails,
                    decompilePath);
            // Falls back to sharing the original entry when writing the text copy failed and null
            // came back.
            super.share(decompileResult != null ? decompileResult : fileDetails);
        } else {
            super.share(fileDetails);
        }
    }

    @Override
    protected void openWith(FileDetails fileDetails) {
        L.d(">>> TLF::openWith <<<");
        if (fileDetails.getName().endsWith("xml")) {
            // open as text files
            if (_scanResult != null) {
                String decompilePath = getContext().getCacheDir() + "/decompile/";
                final FileDetails decompileResult = decompileXml(
                        getContext(),
                        _scanResult.packageName,
                        fileDetails,
                        decompilePath);
                super.openWith(decompileResult);
            }
        } else {
            super.openWith(fileDetails);
        }
        L.d("<<< TLF::openWith >>>");
    }

    /**
     * Decompiles Android Binary XMLs to textual xml format.
     */
    private static FileDetails decompileXml(Context context, String packageName, FileDetails fileDetails, String decompileDestination) {
        // Mirrors the entry's relative path under the destination folder: destination D plus
        // res/layout/main.xml gives D + res/layout/main.xml, with its parent folders created
        // first.
        String decompilePath = decompileDestination;
        new File(decompilePath).mkdirs();
        String decompiled = decompilePath + fileDetails.relativePath();
        new File(decompiled).getParentFile().mkdirs();
        L.d("decompilePath: " + decompilePath);
        L.d("decompiled: " + decompiled);
        L.d("fileDetails.relativePath: " + fileDetails.relativePath());
        // The text is read through an AssetManager for the given package, using the entry's
        // relative path, not from a file on disk.
        String xml = AssetManagerTools.retrieveXml(AssetManagerTools.getAssetManager(context, packageName),
                fileDetails.relativePath());
        try {
            // Opened with append false, so an earlier copy at the same path is overwritten; any
            // exception while writing, including one from a null text, is logged and gives null.
            FileOutputStream fos = new FileOutputStream(decompiled, false);
            try {
                fos.write(xml.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception ex) {
            L.e("Exception saving decompiled file.", ex);
            return null;
        }
        // The returned details are relative to the destination folder, so they keep the same path
        // layout as the original entry.
        return FileDetails.fromFile(decompilePath, new File(decompiled));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        t(">>> UFF::onOptionsItemSelected <<<");

        t("<<< UFF::onOptionsItemSelected >>>");
        return super.onOptionsItemSelected(item);
    }

    private static void t(final String message) {
        L.d(message);
    }
}
