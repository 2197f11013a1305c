/*
 * Decides, on every call, whether a screen view or an event should be logged under the tag
 * "Analytics". The switch is read anew each time, so a configuration loaded later takes effect
 * without a restart.
 */
package com.melnedor.liblib.managers;

import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.constants.Constants;
import com.melnedor.liblib.models.LoginSignupResponse;
import com.melnedor.liblib.utils.LogD;

/**
 * Records screen views and (category, action) events. No analytics SDK is bundled, so they go to
 * the log, while Constants.ENABLE_LOG_ANALYTICS or the server's "analytics" switch is on.
 */
public class AnalyticsMainManager {
    private static final String TAG = "Analytics";

    public void pushEventValues(String category, String action) {
        if (isEnabled()) {
            LogD.i(TAG, "event " + category + " / " + action);
        }
    }

    public void pushScreenValues(String screenName) {
        if (isEnabled()) {
            LogD.i(TAG, "screen " + screenName);
        }
    }

    /**
     * Calls may come before the configuration is loaded, when only the constant counts.
     */
    private boolean isEnabled() {
        // The compile-time constant wins and skips the lookup in the application.
        if (Constants.ENABLE_LOG_ANALYTICS) {
            return true;
        }
        // Null while the application object does not exist yet, as early in startup.
        MainApplication app = MainApplication.getInstance();
        LoginSignupResponse configuration = app != null ? app.getLoginRegisterUrl() : null;
        // Null configuration, or one whose analytics flag is off, gives false.
        return configuration != null && configuration.isAnalytics();
    }
}
