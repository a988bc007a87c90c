package com.obvelin.assetbrowser;

import com.obvelin.assetbrowser.models.ScanResult;

/**
 * This interface allows for clients to register with the IScanResultProvider for us
 * to update them when the results are available.
 */
public interface IScanResultChangeListener {
    /**
     * Receives the provider's result each time it is replaced.
     */
    public void scanResultUpdated(ScanResult updatedResult);
}
