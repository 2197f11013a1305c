/*
 * Shows a web page in a LoginCustomWebView with session cookies, an app-version header and an
 * optional tutorial link. onCreate reads the URL, title, icon and tutorial flag from the extras,
 * adds a scheme when one is missing, remembers the page host in hostMain and calls loadUrl. Links
 * on that same host are resolved through LoginManager.getRedirectFromURL. Its parseResponseHandler
 * loads the returned URL, or on failure the clicked URL kept in finalUrl. Links to other hosts
 * load directly, and onResume applies the action bar settings.
 */
package com.melnedor.client;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.LoginManager;
import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.ui.LoginCustomWebView;
import com.melnedor.client.utils.Utils;
import com.melnedor.liblib.constants.ApiConstants;
import com.melnedor.liblib.http.CheckHeader;
import com.melnedor.liblib.utils.LogD;

import java.util.HashMap;
import java.util.Map;

public class GenericWebActivity extends Activity implements View.OnClickListener {

    private static final String TAG = GenericWebActivity.class.getSimpleName();
    private final String URL_TO_LOAD_PDF = "http://docs.google.com/gview?embedded=true&url=";
    private View progressBar;
    private LoginCustomWebView webView;
    private String actionBarTitle;
    private TextView tutorial;
    private int actionBarIcon;
    private String finalUrl;
    private String hostMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = (LoginCustomWebView) findViewById(R.id.webPage);
        tutorial = (TextView) findViewById(R.id.tutorial_help_view);
        tutorial.setOnClickListener(this);
        progressBar = findViewById(R.id.progress);

        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("webView");
        actionBarTitle = bundle.getString("actionBarTittle");
        actionBarIcon = bundle.getInt("actionBarIcon", 0);
        boolean showTutorial = bundle.getBoolean("showTutorial");

        if (url != null) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            hostMain = Uri.parse(url).getHost();
            loadUrl(url);
            progressBar.setVisibility(View.VISIBLE);
            if (showTutorial) {
                tutorial.setVisibility(View.VISIBLE);
            }
        }

        // The screen name depends on the flag and the icon. The tutorial flag wins; otherwise only
        // the help icon marks the plan-web screen, and any other combination sends nothing.
        if (showTutorial) {
            ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_help");
        } else if (actionBarIcon == R.drawable.ic_menu_help) {
            ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_planWeb");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Zero is the getInt default when no icon was passed, and it means the current icon is
        // kept.
        if (actionBarIcon != 0) {
            getActionBar().setIcon(actionBarIcon);
        }

        if (actionBarTitle != null) {
            getActionBar().setTitle(actionBarTitle);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every item is reported handled, including unknown ones, which therefore do nothing.
        return true;

    }


    private void loadUrl(String url) {
        // A .pdf URL is wrapped in the embedded viewer prefix so the page shows the document;
        // finalUrl keeps the wrapped form.
        if (url.endsWith(".pdf")) {
            url = URL_TO_LOAD_PDF + url;
        }
        finalUrl = url;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown again whenever a later load reports progress below 100, and
                // hidden once progress reaches 100.
                if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogD.e(TAG, "WebViewClient :: onReceivedSslError ERROR: " + error.toString());
                // Only proceeds when the API host is the development one
                if ("api.xnet-client.example".contains("api-dev.xnet-client.example")) {
                    handler.proceed();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                view.clearCache(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                LogD.i(TAG, "Url: " + url);
                // finalUrl is updated before the redirect lookup so the failure handler can fall
                // back to the link that was clicked.
                finalUrl = url;

                if (hostMain != null) {
                    if (hostMain.equals(Uri.parse(url).getHost())) {
                        LoginManager.getRedirectFromURL(GenericWebActivity.this, url, parseResponseHandler);
                    } else {
                        view.loadUrl(url);

                    }
                } else {
                    view.loadUrl(url);
                }

                // Returning true means the WebView never navigates on its own; each branch above
                // starts the load itself.
                return true;
            }


        });

        // The cookie header is read once. It is used both as the view's session cookie and as an
        // explicit Cookie header on the first load. CookieSyncManager is created before the view
        // sets the cookie.
        String cookies = CheckHeader.getCookieHeader(this);
        CookieSyncManager.createInstance(this);
        webView.initParametersWebView();
        webView.setSessionCookie(this, cookies);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-app-version", ApiConstants.getClientVersion(this));
        headers.put("Cookie", cookies);

        webView.loadUrl(url, headers);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tutorial_help_view) {
            ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Help", "act_help_tutorial");
            startActivity(Utils.getTutorialIntent(this, false, R.array.tutorial_pages_client));
        }
    }


    /**
     * Shared by every same-host link. A non-null result is cast to a String and loaded; a null
     * result leaves the current page as it is.
     */
    AsyncHandlerCheckErrorsLibrary parseResponseHandler = new AsyncHandlerCheckErrorsLibrary() {
        @Override
        public void onSuccess(Object result) {
            if (result != null ) {
                webView.loadUrl((String) result);
            }
        }

        @Override
        public void onFailure(Context context, int errorCode, String message, Object e) {
            webView.loadUrl(finalUrl);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        // Like the plan-web screen name, the cancel event is tied to the help icon, so it fires on
        // every pause of that screen.
        if (actionBarIcon == R.drawable.ic_menu_help) {
            ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planWeb_cancel");
        }


    }

}
