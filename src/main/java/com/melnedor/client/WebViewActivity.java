/*
 * Opens one URL, given through launch, in a LoginCustomWebView inside this activity. It shows a
 * progress view until the first page has loaded and closes when the action bar's Up button is
 * pressed. launch stores the URL under EXTRA_URL and onCreate reads it back. onCreate adds a
 * scheme when the URL has none, then loads it, and the WebViewClient keeps followed links inside
 * this view.
 */
package com.melnedor.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnedor.client.ui.LoginCustomWebView;

/**
 * Plain in-app browser for external links (a plan's promo URL, a place's web page): no session
 * headers, no help/tutorial link. Links open in place.
 */
public class WebViewActivity extends Activity {

    /**
     * The intent extra key that both launch and onCreate use, so the two must always agree on it.
     */
    private static final String EXTRA_URL = "WebViewActivity:url";

    private View progressBar;

    /**
     * Starts this screen on top of the caller. If url is null, onCreate loads nothing and the page
     * stays blank.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same screen as GenericWebActivity; its tutorial link stays hidden here.
        setContentView(R.layout.activity_webview);
        findViewById(R.id.tutorial_help_view).setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        LoginCustomWebView webView = (LoginCustomWebView) findViewById(R.id.webPage);
        webView.initParametersWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for every finished page, including pages reached by links. The
                // progress view is only made visible before the first load, so later navigations
                // show no progress.
                progressBar.setVisibility(View.GONE);
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            url = url.trim();
            // Users type web pages without a scheme ("www.example.com").
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate. Pressing it simply finishes this
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
