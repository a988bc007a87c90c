package com.obvelin.assetbrowser.fragments;

import com.obvelin.assetbrowser.adapters.BaseAssetAdapter;
import com.obvelin.assetbrowser.adapters.ImageAssetAdapter;
import com.obvelin.assetbrowser.models.ScanResult;

public class ImageListFragment extends BaseResultListFragment {
    @Override
    protected int getFragmentSpecificGroupId() {
        return 0;
    }

    @Override
    protected String getDefaultMimeType() { return "image/*"; }

    @Override
    protected BaseAssetAdapter getAdapter(ScanResult scanResult) {
        // Unlike the audio adapter, this one also gets the package manager and the scan's root
        // path besides the image files.
        return new ImageAssetAdapter(getCacheDir(), getActivity().getPackageManager(), scanResult.imageFiles, scanResult.rootPath);
    }
}
