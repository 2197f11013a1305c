/*
 * Reads and writes one boolean in the library's private preferences file. isUnderAge returns false
 * until setUnderAge has written a value. setUnderAge uses apply, so the disk write is queued while
 * later reads in the same process already see the new value.
 */
package com.torravio.coke.login.utils;

import android.content.Context;

/**
 * Preferences of the login library.
 */
public class PreferenceManager {
    private static final String FILE_NAME = "LoginPreferences";
    private static final String KEY_UNDER_AGE = "LoginPreferences:UnderAge";

    /**
     * Whether the user answered in ConfirmAgeFragment that he is under 18.
     */
    public static boolean isUnderAge(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_UNDER_AGE, false);
    }

    public static void setUnderAge(Context context, boolean underAge) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_UNDER_AGE, underAge).apply();
    }
}
