/*
 * Full-screen WebView activity started through startRealNameActivity, which passes the force flag
 * as an intent extra. onCreate reads the flag and loads the configured page, and onBackPressed
 * checks it.
 */
package com.ly.sdk.rating.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ly.sdk.rating.LYRatingSystemConfig;

/**
 * Shows the real-name page (LYRatingSystemConfig.realNamePageUrl). When forced, Back does not close it.
 */
public class RealNameActivity extends Activity {

    private static final String EXTRA_FORCE = "force";

    private boolean force;

    public static void startRealNameActivity(Context context, boolean force) {
        Intent intent = new Intent(context, RealNameActivity.class);
        intent.putExtra(EXTRA_FORCE, force);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so an activity launched without the starter can be
        // closed with Back.
        force = getIntent().getBooleanExtra(EXTRA_FORCE, false);
        WebView webView = new WebView(this);
        // JavaScript is on for the page, and the plain WebViewClient keeps link navigation inside
        // this WebView instead of opening a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(LYRatingSystemConfig.realNamePageUrl);
    }

    @Override
    public void onBackPressed() {
        if (!force) {
            // When forced, Back is swallowed and does not finish the activity.
            super.onBackPressed();
        }
    }
}
