/*
 * The app's main screen: onCreate installs the default uncaught-exception handler and the toolbar,
 * and the toolbar menu opens a help dialog or an about dialog, both built by createBasicDialog.
 * When the package list reports a choice through packageSelected, that PackageInfo is handed to
 * ScanResultActivity as an intent extra. The lifecycle overrides only call super between tracing
 * calls.
 */
package com.obvelin.assetbrowser.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.adapters.PackageInfoAdapter;
import com.obvelin.assetbrowser.fragments.PackageListFragment;
import com.ixlatro.utils.L;
import com.ixlatro.utils.android.ThreadTools;

public class MainActivity extends AppCompatActivity implements PackageListFragment.OnPackageSelectedListener {

    private PackageInfoAdapter _packageInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        t(">>> MainActivity::onCreate <<<");
        super.onCreate(savedInstanceState);
        // Installed before the layout is set, so failures in the rest of onCreate already go
        // through whatever handler it configures.
        ThreadTools.configureDefaultUncaughtExceptionHandler();
        setContentView(R.layout.activity_main);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be the support action bar for the items inflated in onCreateOptionsMenu
        // to appear on it.
        setSupportActionBar(myToolbar);
        t("<<< MainActivity::onCreate >>>");
    }

    @Override
    public void onStart() {
        t(">>> MainActivity::onStart <<<");
        super.onStart();
        t("<<< MainActivity::onStart >>>");
    }

    @Override
    public void onResume() {
        t(">>> MainActivity::onResume <<<");
        super.onResume();
        t("<<< MainActivity::onResume >>>");
    }

    @Override
    public void onPause() {
        t(">>> MainActivity::onPause <<<");
        super.onPause();
        t("<<< MainActivity::onPause >>>");
    }

    @Override
    public void onStop() {
        t(">>> MainActivity::onStop <<<");
        super.onStop();
        t("<<< MainActivity::onStop >>>");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        t(">>> MainActivity::onCreateOptionsMenu <<<");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        t("<<< MainActivity::onCreateOptionsMenu >>>");
        // Returning true makes the inflated menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Help and About consume the click by returning true; any other id, Home/Up included,
        // falls through to the default handling.
        switch(id) {
            case R.id.menu_help:
                return menuHelpOnClick(item);
            case R.id.menu_about:
                return menuAboutOnClick(item);
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public boolean menuHelpOnClick(MenuItem item) {
        // The cast result of findViewById is used without a null check, so each layout passed to
        // createBasicDialog must contain the version TextView id.
        final Dialog helpDialog = createBasicDialog(R.layout.dialog_help, R.id.textViewVersion);
        WebView wv = (WebView) helpDialog.findViewById(R.id.webViewHelp);
        // The help page is bundled in the app's assets, so no network is needed.
        wv.loadUrl("file:///android_asset/main_screen.html");
        Button backButton = (Button) helpDialog.findViewById(R.id.buttonBack);
        Button forwardButton = (Button) helpDialog.findViewById(R.id.buttonForward);
        // Both navigation buttons get their enabled state from the WebView history and are then
        // set to GONE, so they take no space in the dialog.
        backButton.setEnabled(wv.canGoBack());
        forwardButton.setEnabled(wv.canGoForward());
        backButton.setVisibility(View.GONE);
        forwardButton.setVisibility(View.GONE);
        Button closeButton = (Button) helpDialog.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touching outside the dialog also closes it, as set in createBasicDialog.
                helpDialog.dismiss();
            }
        });
        helpDialog.show();
        return true;
    }

    public boolean menuAboutOnClick(MenuItem item) {
        final Dialog aboutDialog = createBasicDialog(R.layout.dialog_about, R.id.textViewVersion);
        aboutDialog.setTitle(R.string.about);
        Button rateItButton = (Button) aboutDialog.findViewById(R.id.buttonRateIt);
        rateItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's store listing through a market: URI, then closes the dialog.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obvelin.assetbrowser")));
                aboutDialog.dismiss();
            }
        });
        Button closeButton = (Button) aboutDialog.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutDialog.dismiss();
            }
        });
        aboutDialog.show();
        return true;
    }

    @Override
    public void packageSelected(PackageInfo selectedPackage) {
        t(">>> MainActivity::packageSelected <<<");
        Intent scanResultActivityIntent = new Intent(this, ScanResultActivity.class);
        // PackageInfo is Parcelable, so it travels in the intent; ScanResultActivity reads it back
        // under the same key in onCreate.
        scanResultActivityIntent.putExtra(ScanResultActivity.EXTRA_PACKAGE_INFO, selectedPackage);
        startActivity(scanResultActivityIntent);
        t("<<< MainActivity::packageSelected >>>");
    }

    /**
     * Builds a titleless dialog that closes on an outside touch and shows this app's version name;
     * if the package manager cannot find the app's own package, the error is logged and the dialog
     * is returned without version text.
     */
    private Dialog createBasicDialog(int layoutId, int versionTextViewId) {
        Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView, so this order is required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.setCanceledOnTouchOutside(true);
        try {
            ((TextView) dialog.findViewById(versionTextViewId)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            L.e("Cannot get the version information", e);
        }
        return dialog;
    }

    /**
     * The body is empty, so the t(...) tracing calls in this class produce no output.
     */
    private void t(String msg) {
    }
}
