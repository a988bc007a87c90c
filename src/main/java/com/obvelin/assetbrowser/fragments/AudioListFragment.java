package com.obvelin.assetbrowser.fragments;

import com.obvelin.assetbrowser.adapters.AudioAssetAdapter;
import com.obvelin.assetbrowser.adapters.BaseAssetAdapter;
import com.obvelin.assetbrowser.models.ScanResult;

public class AudioListFragment extends BaseResultListFragment {
    @Override
    protected int getFragmentSpecificGroupId() {
        return 1;
    }

    @Override
    protected String getDefaultMimeType() { return "audio/*"; }

    @Override
    protected BaseAssetAdapter getAdapter(ScanResult scanResult) {
        // Only the scan's audio files are listed, with the cache folder passed along to the
        // adapter.
        return new AudioAssetAdapter(getCacheDir(), scanResult.audioFiles);
    }
}
