/*
 * Builds the Cookie header value from the session cookie that PreferencesMainManager stored.
 */
package com.melnedor.liblib.http;

import android.content.Context;

import com.melnedor.liblib.managers.PreferencesMainManager;

public class CheckHeader {

    /**
     * The value of the Cookie header: the stored session cookie (e.g. "scxnet=abc;a=1"), read
     * again on every call, or "" when there is no session.
     */
    public static String getCookieHeader(Context context) {
        String cookie = PreferencesMainManager.getSavedSessionCookie(context);
        // The result is never null, so it can be set as a header value directly.
        return cookie != null ? cookie : "";
    }
}
