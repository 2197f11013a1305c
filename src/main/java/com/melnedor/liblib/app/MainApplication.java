/*
 * Application subclass that keeps a static reference to itself and holds process-wide state
 * through plain accessors: the login/signup response, an analytics manager and two boolean flags.
 * getInstance returns null until onCreate has run, and both flags start false in each new process.
 */
package com.melnedor.liblib.app;

import android.app.Application;

import com.melnedor.liblib.constants.ApiConstants;
import com.melnedor.liblib.managers.AnalyticsMainManager;
import com.melnedor.liblib.models.LoginSignupResponse;

public class MainApplication extends Application {
    protected static MainApplication sInstance;
    protected LoginSignupResponse loginRegisterUrl;
    protected AnalyticsMainManager analyticsManager;
    private boolean inFeaturedList;
    private boolean unauthorizedHasPassed;

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;
    }

    public static synchronized MainApplication getInstance() {
        return sInstance;
    }

    public void setLoginRegisterUrl(LoginSignupResponse loginRegisterUrl) {
        this.loginRegisterUrl = loginRegisterUrl;
    }

    public LoginSignupResponse getLoginRegisterUrl() {
        return loginRegisterUrl;
    }

    public String getAppVersion() {
        // Returns the ANDROID_CLIENT_-prefixed version name string, not the numeric version code.
        return ApiConstants.getClientVersion(this);
    }

    public AnalyticsMainManager getAnalyticsManager() {
        return analyticsManager;
    }

    public void setInFeaturedList(boolean b) {
        inFeaturedList = b;
    }

    public boolean isInFeaturedList() {
        return inFeaturedList;
    }

    public void setUnauthorizedError(boolean hasPassed) {
        unauthorizedHasPassed = hasPassed;
    }

    public boolean getUnauthorizedError() {
        return unauthorizedHasPassed;
    }
}
