/*
 * Shows a license or similar page in a WebView, with an optional accept bar. onCreate reads from
 * the extras the URL, the up-arrow flag, the title, the icon, the bar visibility, the bar text and
 * the activity class to open next. It then sets up the action bar and calls loadUrl. After each
 * page finishes, the bar is shown only if showButton was set. Tapping it starts the next activity,
 * stores the license as accepted and closes this screen.
 */
package com.melnedor.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.PreferencesManager;

public class LicenseWebActivity extends Activity implements View.OnClickListener {

    private final String URL_TO_LOAD_PDF = "http://docs.google.com/gview?embedded=true&url=";
    private RelativeLayout relativeLayout;
    private View progress;
    private WebView webView;
    private TextView textView;
    private boolean showRelative;
    /**
     * Built only when classToLaunch is passed; when it is null, tapping the bar just closes the
     * screen without storing acceptance.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_webview);

        webView = (WebView) findViewById(R.id.webPage);
        relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);
        relativeLayout.setOnClickListener(this);
        textView = (TextView) findViewById(R.id.text);

        progress = findViewById(R.id.progress);

        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("webView");
        boolean showUpArrow = bundle.getBoolean("showUpArrow");
        String actionBarTittle = bundle.getString("actionBarTittle");
        Integer actionBarIcon = bundle.getInt("actionBarIcon");
        showRelative = bundle.getBoolean("showButton");
        // Defaults to empty, in which case the layout's own bar text stays.
        String textButton = bundle.getString("buttonText", "");

        Class<?> activityToLaunch = (Class<?>) bundle.getSerializable("classToLaunch");
        if (activityToLaunch != null) {
            intent = new Intent(this, activityToLaunch);
        }

        getActionBar().setDisplayHomeAsUpEnabled(showUpArrow);
        if (actionBarIcon != null) {
            getActionBar().setIcon(actionBarIcon);
        }
        if (actionBarTittle != null) {
            getActionBar().setTitle(actionBarTittle);
        }

        if (url != null) {
            progress.setVisibility(View.VISIBLE);
            loadUrl(url);
        }

        // The empty-string default makes this check safe without a null test.
        if (!textButton.equals("")) {
            textView.setText(textButton);
        }
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_license");
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }


    private void loadUrl(String url) {
        if (url.endsWith(".pdf")) {
            url = URL_TO_LOAD_PDF + url;
        }

        WebSettings ws = this.webView.getSettings();

        // JavaScript, file access and DOM storage are enabled for every page this view opens.
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setDomStorageEnabled(true);

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every link, on any host, loads inside this view.
                webView.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The bar visibility is applied again after each finished page, so it follows
                // showButton on later navigations too.
                if (showRelative) {
                    relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout.setVisibility(View.GONE);
                }
                progress.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relative_layout) {
            if (intent != null) {
                startActivity(intent);
                // Acceptance is stored only when a next activity exists; the screen closes in both
                // cases.
                PreferencesManager.setLicenseAccepted(this, true);
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Login", "act_license_accept");
            }
            finish();
        }
    }
}
