/*
 * Abstract Activity contract with no state or logic of its own. A subclass supplies the login
 * fragment, picks the section to show and starts the home screen.
 */
package com.melnedor.liblib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

/**
 * Base of the app's login host screen, which switches its content by section.
 */
public abstract class LoginMainActivity extends Activity {

    /**
     * Shows the section named by the intent's "LoginActivity:section" extra, or the default one.
     */
    public abstract void updateSectionFromIntent(Intent intent, int defaultRequestedSection);

    public abstract void startLoginFragment();

    protected abstract Fragment getLoginFragmentInstance();

    public abstract void startHomeActivity(boolean startAsLoggedUser);
}
