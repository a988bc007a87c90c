package com.obvelin.assetbrowser.fragments;

import com.obvelin.assetbrowser.adapters.AudioAssetAdapter;
import com.obvelin.assetbrowser.adapters.BaseAssetAdapter;
import com.obvelin.assetbrowser.models.ScanResult;

public class VideoListFragment extends BaseResultListFragment {
    @Override
    protected int getFragmentSpecificGroupId() {
        return 4;
    }

    @Override
    protected String getDefaultMimeType() { return "video/*"; }

    @Override
    protected BaseAssetAdapter getAdapter(ScanResult scanResult) {
        return new AudioAssetAdapter(getCacheDir(), scanResult.videoFiles);
    }
}
