package com.obvelin.assetbrowser;

import com.obvelin.assetbrowser.models.ScanResult;

/**
 * An interface which allows fragments to claim the ScanResult from an activity.  This will typically
 * be implemented by an activity that is already tracking a ScanResult object for its own usage.
 */
public interface IScanResultProvider {
    /**
     * Can be null until a result exists; register for changes to be told when it arrives.
     */
    ScanResult getScanResult();
    void registerForChanges(IScanResultChangeListener l);
    void unregister(IScanResultChangeListener l);
}
