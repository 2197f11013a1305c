/*
 * Builds a POST request that declares a JSON body and carries the app version and the context's
 * cookies as headers. HttpDeleteWithBodyPersistent reuses this constructor and changes only the
 * method name. A malformed URL is logged and swallowed, leaving the request without a URI.
 */
package com.melnedor.client.http;

import android.content.Context;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.liblib.http.CheckHeader;
import com.melnedor.liblib.utils.LogD;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpPost;

public class HttpPostPersistent extends HttpPost {

    public final static String CONTENT_ENCODING = "Content-Encoding";
    public final static String CONTENT_TYPE = "Content-Type";
    public final static String APPLICATION_JSON = "application/json";
    public final static String ACCEPT_ENCODING = "Accept-Encoding";
    public final static String ENCODING_GZIP = "gzip";
    private static final String TAG = HttpPostPersistent.class.getSimpleName();

    // ======================================================================
    // Constructor
    // ======================================================================

    public HttpPostPersistent(Context context, String url) {
        super();

        LogD.d(TAG, "- URL: " + url);

        // Declares the body as JSON; this constructor does not set the entity itself.
        addHeader(CONTENT_TYPE, APPLICATION_JSON);

        // Writing app Version in header.
        String appVersion = ClientApplication.getInstance().getAppVersion();
        addHeader("X-app-version", appVersion);

        String cookies = CheckHeader.getCookieHeader(context);
        // setHeader keeps a single Cookie header.
        setHeader("Cookie", cookies);

        try {
            setURI(new URI(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            LogD.e(TAG, "ERROR in HttpPostPersistent constructor");
        }
    }

}
