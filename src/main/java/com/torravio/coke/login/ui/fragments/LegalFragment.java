/*
 * Builds a screen with one WebView that fills the space under newForm's layout and loads the legal
 * URL from Constants.LoginManager. When the TAG_COKE_ID argument is true, a button tagged "accept"
 * switches that same WebView to getUrlCokeId and then hides itself. If there is no legal URL, the
 * WebView goes straight to that page instead. With neither the argument nor a legal URL, the
 * WebView stays blank.
 */
package com.torravio.coke.login.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.torravio.coke.login.constants.Constants;

/**
 * Shows the legal terms (url_legal). With TAG_COKE_ID the button "accept" goes on to the Coke ID
 * page in the same WebView (tag "web").
 */
public class LegalFragment extends GFragment {

    /** Boolean argument: continue to the Coke ID page after the terms. */
    public static final String TAG_COKE_ID = "LegalFragment:cokeId";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = newForm();
        // Missing arguments count as false, so a fragment created without a Bundle only shows the
        // terms.
        boolean cokeId = getArguments() != null && getArguments().getBoolean(TAG_COKE_ID, false);

        final WebView webView = new WebView(getActivity());
        webView.setTag("web");
        // Links open inside the screen.
        webView.setWebViewClient(new WebViewClient());
        // A height of 0 with weight 1 lets the WebView take whatever height the other children
        // leave, so a button added after it stays visible below it.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        String urlLegal = Constants.LoginManager.getUrlLegal();
        if (urlLegal != null && !urlLegal.isEmpty()) {
            webView.loadUrl(urlLegal);
            if (cokeId) {
                addButton(layout, "Aceptar y continuar", "accept", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same WebView is reloaded rather than a new screen being opened. The
                        // button is then hidden so it cannot be tapped again.
                        webView.loadUrl(Constants.LoginManager.getUrlCokeId());
                        v.setVisibility(View.GONE);
                    }
                });
            }
        } else if (cokeId) {
            // No terms to show: straight to the Coke ID page.
            webView.loadUrl(Constants.LoginManager.getUrlCokeId());
        }
        return layout;
    }
}
