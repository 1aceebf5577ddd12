/*
 * Shows the chosen university's base page in a WebView placed in the inherited mainContainer,
 * titled with the web service name that the login reply set.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.ApiConfig;
import unnamed.AppConfig;

/**
 * The university's web service (the homepage menu entry) in a WebView. Back goes back through the
 * page history before it leaves.
 */
public class SitinWebViewActivity extends BaseFragmentActivity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppConfig.webServiceName holds whatever the last AppPrefs reload copied from storage.
        getSupportActionBar().setTitle(AppConfig.webServiceName);

        webView = new WebView(this);
        // A plain WebViewClient keeps link taps inside this view instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        mainContainer.addView(webView);
        webView.loadUrl(ApiConfig.baseUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press that has page history to return to is consumed; every other key goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
