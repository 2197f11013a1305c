/*
 * Starts the login flow: it loads the intent's extras before any screen exists, then shows the
 * first screen on a fresh start.
 */
package com.torravio.coke.login.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.torravio.coke.login.constants.Constants;
import com.torravio.coke.login.ui.fragments.HomeFragment;

/**
 * Host of the login flow. It keeps the caller's extras in Constants.LoginManager and shows
 * HomeFragment; the fragments answer the caller with the result codes 6 (logged user, extra
 * "result" = user JSON), 8 (guest 18+), 9 (guest under 18) and 10 (continue as guest).
 */
public class LoginActivity extends Activity {

    /** Container of the login screens. */
    public static final int CONTENT = android.R.id.content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, including after the process is recreated: the static values may
        // be gone by then, but getIntent still holds the extras, and HomeFragment reads them.
        Constants.LoginManager.load(getIntent());

        // After a restart the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(CONTENT, new HomeFragment()).commit();
        }
    }
}
