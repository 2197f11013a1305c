/*
 * Builds a GET request that carries the app version and the context's cookies as headers, then
 * parses the URL. A malformed URL is logged and swallowed, so the request is returned without a
 * URI.
 */
package com.melnedor.client.http;

import android.content.Context;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.liblib.http.CheckHeader;
import com.melnedor.liblib.utils.LogD;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class HttpGetPersistent extends HttpGet {

    public final static String ACCEPT_ENCODING = "Accept-Encoding";
    public final static String ENCODING_GZIP = "gzip";
    private static final String TAG = HttpGetPersistent.class.getSimpleName();

    // ======================================================================
    // Constructor
    // ======================================================================

    public HttpGetPersistent(Context context, String url) {
        super();

        LogD.d(TAG, "- URL: " + url);

        // Writing app Version in header.
        try {
            // A ClassCastException while reading the version is ignored. The request is then built
            // without the X-app-version header instead of failing.
            String appVersion = ClientApplication.getInstance().getAppVersion();
            addHeader("X-app-version", appVersion);
        } catch (ClassCastException e) {

        }

        String cookies = CheckHeader.getCookieHeader(context);
        // Replaces any existing Cookie header rather than appending another.
        setHeader("Cookie", cookies);

        try {
            setURI(new URI(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            LogD.e(TAG, "ERROR in HttpGetPersistent constructor");
        }
    }

}
