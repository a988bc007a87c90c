/*
 * Lists every installed package on a worker thread, keeps the array in a static field for later
 * callers, and announces it with a local broadcast.
 */
package com.obvelin.assetbrowser.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.obvelin.assetbrowser.broadcasts.PackageInfoQueryComplete;

import java.util.List;

/**
 * Queries device to retrieve all installed package information.
 */
public class PackageInfoQueryService extends IntentService{
    /**
     * Static, so it outlives the service instance; it is null before the first query finishes and
     * while a query runs.
     */
    private static PackageInfo[] _lastResults;
    
    public PackageInfoQueryService(){
        super("PackageInfoQueryService");
    }
    
    public static PackageInfo[] getLastResults(){
        return _lastResults;
    }
    
    @Override
    protected void onHandleIntent(Intent intent){
        d(">>> PackageInfoQueryService :: onHandleIntent <<<");
        
        // Cleared first, so getLastResults returns null rather than stale data while the query is
        // in progress.
        _lastResults = null;
        
        // Flags of 0 request basic PackageInfo with no optional sections.
        List<PackageInfo> results = getPackageManager().getInstalledPackages(0);
        d("Results: " + results.size());
        PackageInfo[] resultsAsArray = new PackageInfo[results.size()];
        results.toArray(resultsAsArray);
        
        _lastResults = resultsAsArray;
        
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                PackageInfoQueryComplete.create(resultsAsArray));

        d("<<< PackageInfoQueryService :: onHandleIntent >>>");
    }
    
    private void d(String s){
    }
}
