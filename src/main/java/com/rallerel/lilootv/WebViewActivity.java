package com.rallerel.lilootv;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the portal's page with the device MAC as its cookie and closes once the page has loaded,
 * which hands the result of request 111 back to the caller.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String portalUrl = getIntent().getStringExtra("portalUrl");
        final String user = getIntent().getStringExtra("user");
        final String pass = getIntent().getStringExtra("pass");
        CookieManager.getInstance().setCookie(portalUrl, "mac=" + getIntent().getStringExtra("mac"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                handler.proceed(user, pass);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setResult(RESULT_OK);
                finish();
            }
        });
        webView.loadUrl(portalUrl);
    }
}
