/*
 * A background IntentService that unpacks an installed package's archive into the app cache, scans
 * the extracted files into a ScanResult and reports it through a local broadcast. onStartCommand
 * runs on the main thread for each start and records the latest requested PackageInfo.
 * onHandleIntent then handles queued intents one at a time on a worker thread and skips any whose
 * PackageInfo is no longer that latest one, so only the newest request gets analyzed. The
 * extraction directory is shared between runs and wiped before each unpack.
 */
package com.obvelin.assetbrowser.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.obvelin.assetbrowser.broadcasts.PackageAnalysisComplete;
import com.obvelin.assetbrowser.models.ScanResult;
import com.obvelin.assetbrowser.utils.ApplicationInfoTools;
import com.obvelin.assetbrowser.utils.FileTools;
import com.obvelin.assetbrowser.utils.ZipUtils;
import com.ixlatro.utils.L;

import java.io.File;
import java.io.IOException;

public class PackageAnalyzerService extends IntentService{
    
    /**
     * Intent extra key for the PackageInfo to analyze; it is read in both onStartCommand and
     * onHandleIntent.
     */
    public static final String PACKAGE_INFO_TO_ANALYZE = "PackageInfoToAnalyze";
    
    /**
     * Latest requested package; each queued intent's extra is compared to it by reference.
     */
    private PackageInfo _currentPackageInfo;
    
    public PackageAnalyzerService(){
        super("PackageAnalyzerService");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        _currentPackageInfo = intent.getParcelableExtra(PACKAGE_INFO_TO_ANALYZE);
        
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent){
        
        d(">>> PackageAnalyzerService::onHandleIntent <<<");
        
        PackageInfo pi = intent.getParcelableExtra(PACKAGE_INFO_TO_ANALYZE);
        // This compares references, not package names, so an older queued request is dropped once
        // a newer start has replaced _currentPackageInfo.
        if(pi != _currentPackageInfo){
            // already changed
            d("Skip this guy because no longer current");
        }
        else{
            d(ApplicationInfoTools.toDebugString(pi.applicationInfo));
            
            ScanResult cachedResult = cachedIfMatches(pi);
            if(cachedResult != null){
                Intent msg = PackageAnalysisComplete.create(cachedResult);
                
                d("Sending broadcast...");
                LocalBroadcastManager.getInstance(this).sendBroadcast(msg);
            }
            else{
                // A fixed directory under the cache dir, reused for every package.
                String unzipPath = getCacheDir() + "/unzip";
                File unzipDir = new File(unzipPath);

                try{
                    // Clears files left by a previous package before unpacking, so the scan sees
                    // only this archive's contents.
                    FileTools.deleteRecursive(unzipDir);
                    unzipDir.mkdirs();

                    // publicSourceDir is the path of the package's installed archive.
                    ZipUtils.unzip(pi.applicationInfo.publicSourceDir, unzipDir.getAbsolutePath());
                }
                catch(IOException e){
                    // On failure the error is only logged, and the scan below still runs over
                    // whatever was extracted.
                    L.e("Exception caught scanning directory", e);
                }

                ScanResult result = new FileTools().scanDirectory(this, unzipDir);
                result.packageName = pi.packageName;

                d("result:");
                d(" root: " + result.rootPath);
                d("   images: " + result.imageFiles.size());
                d("   audio : " + result.audioFiles.size());
                d("   videos: " + result.videoFiles.size());
                d("   text  : " + result.textFiles.size());
                d("   binary: " + result.binaryFiles.size());
                d("   other : " + result.otherFiles.size());

                d("Counts By Extension: ");
                // Only types seen more than once are logged.
                for(String ext : result.countByExtension.keySet()){
                    if(result.countByExtension.get(ext) > 1){
                        d("  => " + ext + ": " + String.valueOf(result.countByExtension.get(ext)));
                    }
                }

                Intent msg = PackageAnalysisComplete.create(result);

                d("Sending broadcast...");
                LocalBroadcastManager.getInstance(this).sendBroadcast(msg);            
            }
        }
    }
    
    private ScanResult cachedIfMatches(PackageInfo pi){
        // TODO: implement retrieval of cached analysis if matches 
        // provided package info (version, etc)
        return null;
    }

    private void d(String s){
        L.d(s);
    }
}
