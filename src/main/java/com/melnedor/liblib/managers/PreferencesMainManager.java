/*
 * Reads and writes the session cookie and the guest flags in one private preferences file. Each
 * call opens the file by name, so every caller sees the same values.
 */
package com.melnedor.liblib.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences shared by the library and the app. Everything lives in the file
 * "PreferencesManager:Name", the one the app's PreferencesManager reads.
 */
public class PreferencesMainManager {
    /**
     * The keys use the same "PreferencesManager:" prefix, because they are shared with the app's
     * own manager.
     */
    private static final String PREFERENCES_NAME = "PreferencesManager:Name";
    private static final String SESSION_COOKIE = "PreferencesManager:SessionCookie";
    private static final String GUEST_USER = "PreferencesManager:GuestUser";
    private static final String GUEST_OVER_18_USER = "PreferencesManager:GuestOver18User";

    /**
     * Android keeps one SharedPreferences instance per name in each process, so opening the file
     * on every call is cheap and consistent.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Nothing is stored until the caller commits or applies this editor.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * The whole Cookie header value, e.g. "scxnet=abc;a=1", or null when there is no session.
     */
    public static String getSavedSessionCookie(Context context) {
        return getPreferences(context).getString(SESSION_COOKIE, null);
    }

    /**
     * A null cookie removes the stored one.
     */
    public static void storeSessionCookie(Context context, String cookie) {
        // commit writes synchronously, so the cookie is on disk before the method returns.
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(SESSION_COOKIE, cookie);
        editor.commit();
    }

    /**
     * False when the flag has never been written; this class only reads the guest flags.
     */
    public static boolean isGuestUser(Context context) {
        return getPreferences(context).getBoolean(GUEST_USER, false);
    }

    public static boolean isGuestOver18User(Context context) {
        return getPreferences(context).getBoolean(GUEST_OVER_18_USER, false);
    }
}
