/*
 * Small UI and string helpers, with no shared state between them.
 */
package com.melnedor.liblib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class Utils {

    /**
     * The versionName of the manifest, such as "2.3.1".
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 ask only for the basic package info, which includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * windowToken is the token of the window whose input should close, usually taken from a view
     * through getWindowToken.
     */
    public static void hideKeyboard(IBinder windowToken, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The manager can be null, and then nothing happens.
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Prepends "http://" when the url names no http or https protocol: "www.a.com" gives
     * "http://www.a.com".
     */
    public static String addProtocolToUrl(String url) {
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }

    /**
     * Shows the text from start to the end smaller and in italics, as for a trailing remark such as
     * "(optional)".
     */
    public static void convertSpannable(TextView textView, int start) {
        CharSequence text = textView.getText();
        // start is clamped to [0, length]: for "Name (optional)", length 15, a start of 5 styles
        // "(optional)"; a start of -3 styles everything; a start of 40 styles nothing.
        int from = Math.max(0, Math.min(start, text.length()));
        SpannableString spannable = new SpannableString(text);
        // 0.8 makes the tail 80% of the view's text size.
        spannable.setSpan(new RelativeSizeSpan(0.8f), from, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.ITALIC), from, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
