/*
 * A WebView that applies page settings on request and installs a session cookie string for a fixed
 * domain. The constructor applies no settings, so callers call initParametersWebView before
 * loading a page. setSessionCookie clears all stored cookies before setting the new ones.
 */
package com.melnedor.client.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melnedor.client.utils.LoginUtils;
import com.melnedor.liblib.utils.LogD;

public class LoginCustomWebView extends WebView {

	private static final String TAG = LoginCustomWebView.class.getSimpleName();

	public LoginCustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * JavaScript, DOM storage, file and content access, and plugins are all turned on.
	 * LOAD_NO_CACHE makes each load bypass the cache. Wide viewport with overview mode fits wide
	 * pages to the screen width.
	 */
	@SuppressLint("SetJavaScriptEnabled") @TargetApi(11) 
	public void initParametersWebView() {
		getSettings().setUseWideViewPort(true);
		getSettings().setSupportZoom(true);
		getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setGeolocationEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
		getSettings().setDomStorageEnabled(true);
		getSettings().setAllowContentAccess(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		setScrollbarFadingEnabled(true);
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}
	
	/**
	 * createInstance must run before CookieSyncManager.getInstance, which throws
	 * IllegalStateException otherwise. Existing cookies are cleared through LoginUtils before the
	 * new string is stored under the fixed domain. sync then flushes it, and the log records only
	 * whether a cookie is now present, not its value.
	 */
	public void setSessionCookie(Context context, String cookies) {
		String domain = "api.service.example";
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(context);
		LoginUtils.removeAllCookies();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(domain, cookies);
		CookieSyncManager.getInstance().sync();
		LogD.e(TAG, "Cookie set: " + (cookieManager.getCookie(domain) != null));
	}
}
