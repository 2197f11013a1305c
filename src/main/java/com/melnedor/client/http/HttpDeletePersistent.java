/*
 * Builds a DELETE request that carries the app version and the cookies read for the given context
 * as headers. The constructor logs the URL and adds both headers, then parses the URL. A malformed
 * URL is logged and swallowed, so the request comes back without a URI instead of throwing.
 */
package com.melnedor.client.http;

import android.content.Context;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.liblib.http.CheckHeader;
import com.melnedor.liblib.utils.LogD;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpDelete;

public class HttpDeletePersistent extends HttpDelete {

    public final static String ACCEPT_ENCODING = "Accept-Encoding";
    public final static String ENCODING_GZIP = "gzip";
    private static final String TAG = HttpDeletePersistent.class.getSimpleName();

    // ======================================================================
    // Constructor
    // ======================================================================

    public HttpDeletePersistent(Context context, String url) {
        super();

        LogD.d(TAG, "- URL: " + url);

        // Writing app Version in header.
        String appVersion = ClientApplication.getInstance().getAppVersion();
        addHeader("X-app-version", appVersion);

        String cookies = CheckHeader.getCookieHeader(context);
        // setHeader, unlike addHeader, replaces any existing Cookie header, so only one is sent.
        setHeader("Cookie", cookies);

        try {
            setURI(new URI(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            LogD.e(TAG, "ERROR in HttpGetPersistent constructor");
        }
    }

}
