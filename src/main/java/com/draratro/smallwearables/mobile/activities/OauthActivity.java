package com.draratro.smallwearables.mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratro.smallwearables.common.android.Logger;

public class OauthActivity extends Activity {

    public static final String AUTH_URL = "auth_url";
    public static final String CALLBACK_URL = "callback_url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Window features must be requested before setContentView, which is why both calls
            // come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().requestFeature(Window.FEATURE_PROGRESS);

            WebView webView = new WebView(this);

            setContentView(webView);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // WebView reports progress from 0 to 100, while the window progress bar runs
                    // from 0 to 10000, so a page at 50 shows 5000.
                    OauthActivity.this.setProgress(progress * 100);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean handled = false;
                    // The match ignores case and can fall anywhere in the URL. Returning false for
                    // other URLs lets the WebView load them itself.
                    if (url != null && url.toLowerCase().contains("oauth://")) {
                        Intent intent = new Intent();
                        intent.putExtra(OauthActivity.CALLBACK_URL, url);
                        OauthActivity.this.setResult(Activity.RESULT_OK, intent);
                        OauthActivity.this.finish();
                        handled = true;
                    }

                    return handled;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Intent intent = new Intent();
                    // A load error on any page, not just the first, cancels the whole sign-in.
                    OauthActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                    OauthActivity.this.finish();
                }
            });

            String url = this.getIntent().getStringExtra(OauthActivity.AUTH_URL);
            webView.loadUrl(url);
        } catch (Exception ex) {
            Logger.error("Error creating oauth activity.", ex);

            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }
}
