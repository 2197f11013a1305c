/*
 * Cookie helpers for the WebView cookie store: one clears every stored cookie, the other extracts
 * cookie names from a header-style cookie string.
 */
package com.melnedor.client.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.Vector;

public class LoginUtils {

    public static void removeAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @SuppressWarnings("unused")
    private static Vector<String> getCookieNames(String cookie) {
        Vector<String> allCookieField;

        // Null or empty input returns null rather than an empty vector.
        if (TextUtils.isEmpty(cookie)) {
            allCookieField = null;
        } else {
            final String[] cookieField = cookie.split(
                    ";");
            final int len = cookieField.length;

            for (int i = 0; i < len; i++) {
                cookieField[i] = cookieField[i].trim();
            }

            allCookieField = new Vector<String>();

            for (int i = 0; i < len; i++) {
                // Only non-blank fields holding "=" count, and the name is the text before the
                // first "=", so "a=1; b=2; flag" gives [a, b]; finding no names returns null.
                if ((!cookieField[i].isEmpty())
                        && (cookieField[i].contains(
                        "="))) {
                    allCookieField.add(
                            cookieField[i].split(
                                    "=")[0]);
                }
            }

            if (allCookieField.isEmpty()) {
                allCookieField = null;
            }
        }

        return allCookieField;
    }
}
