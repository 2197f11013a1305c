/*
 * Holds the login library's constants. The nested LoginManager keeps the caller's settings in
 * static fields, shared by every screen in the process.
 */
package com.torravio.coke.login.constants;

import android.content.Intent;

/**
 * Constants of the login library.
 */
public class Constants {

    /**
     * The settings the caller hands to LoginActivity as intent extras. They stay in memory for the
     * screens of the login flow.
     */
    public static class LoginManager {
        /**
         * Static and process-wide: null or false until load runs, and overwritten by each later
         * call to load.
         */
        private static String host;
        private static String cookie;
        private static String version;
        private static String urlCokeId;
        private static String urlLegal;
        private static boolean continueAsGuest;
        private static boolean clientLogin;

        /**
         * Reads the extras of the intent that started LoginActivity. A missing extra resets its
         * value, so nothing is left over from an earlier caller.
         */
        public static void load(Intent intent) {
            // Example: an intent with only "host" set leaves cookie, version and both URLs null,
            // and both flags false.
            host = intent.getStringExtra("host");
            cookie = intent.getStringExtra("cookie");
            version = intent.getStringExtra("version");
            urlCokeId = intent.getStringExtra("url_coke_id");
            urlLegal = intent.getStringExtra("url_legal");
            // The boolean extras default to false when they are absent.
            continueAsGuest = intent.getBooleanExtra("continue_as_guest", false);
            clientLogin = intent.getBooleanExtra("client_login", false);
        }

        public static String getHost() {
            return host;
        }

        public static String getCookie() {
            return cookie;
        }

        public static String getVersion() {
            return version;
        }

        public static String getUrlCokeId() {
            return urlCokeId;
        }

        public static String getUrlLegal() {
            return urlLegal;
        }

        public static boolean isContinueAsGuest() {
            return continueAsGuest;
        }

        public static boolean isClientLogin() {
            return clientLogin;
        }
    }
}
