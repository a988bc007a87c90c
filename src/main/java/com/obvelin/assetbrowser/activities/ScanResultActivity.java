/*
 * Shows the analysis of one package: onCreate reads the PackageInfo from the launching intent,
 * starts PackageAnalyzerService on it, fills the toolbar with the app's icon and name, and builds
 * a five-page pager of per-asset-type fragments. The finished ScanResult arrives as a local
 * broadcast, which the receiver stores in _scanResult and pushes to every registered
 * IScanResultChangeListener. Fragments read the result or register through the IScanResultProvider
 * methods; a late registrant receives a stored result at once, so it does not matter whether the
 * broadcast or the registration happens first.
 */
package com.obvelin.assetbrowser.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obvelin.assetbrowser.IScanResultChangeListener;
import com.obvelin.assetbrowser.IScanResultProvider;
import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.adapters.ScanResultFragmentPagerAdapter;
import com.obvelin.assetbrowser.broadcasts.PackageAnalysisComplete;
import com.obvelin.assetbrowser.fragments.AudioListFragment;
import com.obvelin.assetbrowser.fragments.ImageListFragment;
import com.obvelin.assetbrowser.fragments.TextListFragment;
import com.obvelin.assetbrowser.fragments.UnknownFilesFragment;
import com.obvelin.assetbrowser.fragments.VideoListFragment;
import com.obvelin.assetbrowser.models.ScanResult;
import com.obvelin.assetbrowser.services.PackageAnalyzerService;
import com.obvelin.assetbrowser.utils.PackageInfoTools;
import com.ixlatro.utils.L;

import java.util.HashSet;

public class ScanResultActivity extends AppCompatActivity implements IScanResultProvider {
    /**
     * Intent extra key under which callers, such as MainActivity.packageSelected, must put the
     * PackageInfo to scan.
     */
    public static final String EXTRA_PACKAGE_INFO = "ScanResultActivity.PackageInfo";
    private BroadcastReceiver _broadcastReceiver;
    /**
     * Null until the first completion broadcast arrives; replaced by each later one.
     */
    private ScanResult _scanResult;
    private ScanResultFragmentPagerAdapter _pager;
    /**
     * A HashSet, so a listener registered twice is held once; notification order is unspecified.
     */
    private HashSet<IScanResultChangeListener> _scanResultChangeListeners;

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        L.d(">>> ScanResultActivity::onActivityReenter <<<");
        super.onActivityReenter(resultCode, data);
        L.d("<<< ScanResultActivity::onActivityReenter >>>");
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        t(">>> ScanResultActivity::onCreate <<<");
        // Created before super.onCreate so the set exists before any other step of creation runs.
        _scanResultChangeListeners = new HashSet<IScanResultChangeListener>();
        super.onCreate(savedInstanceBundle);

        // Registered from here to onDestroy, so a scan that ends while the screen is away is
        // still shown. Each broadcast replaces the previous result.
        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                L.d(">>> ScanResultActivity:: broadcastReceiver :: onReceive <<<");
                _scanResult = PackageAnalysisComplete.getResult(intent);
                updateListeners();
                L.d("<<< ScanResultActivity:: broadcastReceiver :: onReceive >>>");
            }
        };
        // Only intents with the PackageAnalysisComplete action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(_broadcastReceiver, new IntentFilter(PackageAnalysisComplete.ACTION_NAME));
        L.d("ScanResultActivity --> savedInstanceBundle:" + savedInstanceBundle);
        Bundle extras = getIntent().getExtras();
        L.d("ScanResultActivity --> extras: " + extras);
        // Precondition: the launching intent must carry extras with a PackageInfo under
        // EXTRA_PACKAGE_INFO, or the dereferences here and below throw.
        PackageInfo packageToScan = extras.getParcelable(EXTRA_PACKAGE_INFO);
        // The service is started only after the receiver is registered, so its completion
        // broadcast cannot arrive unheard; its result comes back only through that broadcast,
        // never from this call.
        startPackageScanService(packageToScan);
        PackageManager pm = getPackageManager();
        Drawable icon = packageToScan.applicationInfo.loadIcon(pm);
        setContentView(R.layout.activity_scan_result);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setLogo(icon);
        myToolbar.setTitle(PackageInfoTools.getNameToUse(packageToScan, pm));
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("SRA::NavigationOnClickListener::onClick -> v: " + v);
                // The Up arrow simply finishes this activity, returning to whatever screen
                // launched it.
                finish();
            }
        });

        _pager = new ScanResultFragmentPagerAdapter(getSupportFragmentManager());
        ImageListFragment images = new ImageListFragment();
        TextListFragment texts = new TextListFragment();
        AudioListFragment audios = new AudioListFragment();
        VideoListFragment videos = new VideoListFragment();
        UnknownFilesFragment unknowns = new UnknownFilesFragment();

        // Pass the cache dir to the individual item fragments.
        images.setCacheDir(this.getCacheDir().getAbsolutePath());
        texts.setCacheDir(this.getCacheDir().getAbsolutePath());
        audios.setCacheDir(this.getCacheDir().getAbsolutePath());
        videos.setCacheDir(this.getCacheDir().getAbsolutePath());
        unknowns.setCacheDir(this.getCacheDir().getAbsolutePath());

        // Tabs follow this add order (images, audios, videos, texts, unknowns), not the
        // construction order above. The offscreen limit of 4 set afterwards plus the visible page
        // covers all five, so the pager keeps every page alive instead of destroying distant ones.
        _pager.addFragment(images);
        _pager.addFragment(audios);
        _pager.addFragment(videos);
        _pager.addFragment(texts);
        _pager.addFragment(unknowns);
        ((ViewPager) findViewById(R.id.viewPager)).setAdapter(_pager);
        ((ViewPager) findViewById(R.id.viewPager)).setOffscreenPageLimit(4);
        ((PagerTabStrip) findViewById(R.id.pager_title_strip)).setTabIndicatorColorResource(R.color.primaryDark);

        t("<<< ScanResultActivity::onCreate >>>");
    }

    @Override
    public void onResume() {
        t(">>> ScanResultActivity::onResume <<<");
        super.onResume();

        // The extras are read again here only to log them.
        Bundle extras = getIntent().getExtras();
        L.d("ScanResultActivity --> extras: " + extras);
        t("<<< ScanResultActivity::onResume >>>");
    }

    @Override
    public void onPause() {
        L.d(">>> ScanResultActivity::onPause <<<");
        super.onPause();
        L.d("<<< ScanResultActivity::onPause >>>");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_broadcastReceiver);
    }

    /**
     * Hands the PackageInfo to PackageAnalyzerService under the service's own key.
     */
    private void startPackageScanService(PackageInfo packageToScan) {
        Intent intent = new Intent(this, PackageAnalyzerService.class);
        intent.putExtra(PackageAnalyzerService.PACKAGE_INFO_TO_ANALYZE, packageToScan);
        startService(intent);
    }

    private void t(String msg) {
    }

    @Override
    public ScanResult getScanResult() {
        // Returns null if no completion broadcast has arrived yet.
        return _scanResult;
    }

    @Override
    public void registerForChanges(IScanResultChangeListener l) {
        t(">>> ScanResultActivity::registerForChanges(listener) <<<");
        // A result that is already present is delivered right away, because this listener missed
        // the earlier broadcast.
        _scanResultChangeListeners.add(l);
        if (_scanResult != null) {
            l.scanResultUpdated(_scanResult);
        }
        // Makes the ViewPager query the adapter again after a registration.
        _pager.notifyDataSetChanged();
        t("<<< ScanResultActivity::registerForChanges(listener) >>>");
    }

    @Override
    public void unregister(IScanResultChangeListener l) {
        // Removing a listener that was never registered has no effect.
        _scanResultChangeListeners.remove(l);
    }

    private void updateListeners() {
        t(">>> ScanResultActivity::updateListeners() <<<");
        // Every listener receives the same ScanResult instance just stored by the receiver.
        for (IScanResultChangeListener l : _scanResultChangeListeners) {
            l.scanResultUpdated(_scanResult);
        }
        _pager.notifyDataSetChanged();
        t("<<< ScanResultActivity::updateListeners() >>>");
    }
}
