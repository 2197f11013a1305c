/*
 * Gives every screen handler the same recovery navigation when a request fails on the session, the
 * app version or a login redirect. Each start method builds an intent for the login, splash or web
 * screen. All except the redirect pass it to restartTask, which clears the task and finishes the
 * calling activity. The section extras tell LoginClientActivity which part to show.
 */
package com.melnedor.client.managers;

import android.app.Activity;
import android.content.Intent;

import com.melnedor.client.GenericWebActivity;
import com.melnedor.client.LoginClientActivity;
import com.melnedor.client.SplashActivity;
import com.melnedor.client.managers.asyncrequest.AsyncHandlerLibrary;
import com.melnedor.liblib.constants.ApiConstants;

import org.json.JSONObject;

/**
 * Screen callback of a legacy request. Screens implement onSuccess and onFailure; the recovery
 * navigation is shared here, with the same targets as job.CustomJob uses for jobs.
 */
public abstract class AsyncHandler extends AsyncHandlerLibrary {

    /**
     * Key and values of the section extra put on LoginClientActivity intents; LoginClientActivity
     * must use the same ones, so change them together.
     */
    public static final String EXTRA_SECTION = "LoginActivity:section";
    public static final int SECTION_UPDATE_APP = 123;
    public static final int SECTION_LOST_SESSION = 124;

    /**
     * Restarts at the login screen, dropping the screens of the task.
     */
    @Override
    public void startLoginActivity(Activity context) {
        restartTask(context, new Intent(context, LoginClientActivity.class));
    }

    @Override
    public void startSplashActivity(Activity context) {
        // Returns to the splash screen in a fresh task.
        restartTask(context, new Intent(context, SplashActivity.class));
    }

    @Override
    public void startLoginError(Activity context) {
        // Lost session: the login screen opens at SECTION_LOST_SESSION.
        restartTask(context, new Intent(context, LoginClientActivity.class).putExtra(EXTRA_SECTION, SECTION_LOST_SESSION));
    }

    @Override
    public void startUpdateVersionApp(Activity context) {
        restartTask(context, new Intent(context, LoginClientActivity.class).putExtra(EXTRA_SECTION, SECTION_UPDATE_APP));
    }

    /**
     * Opens the login page named by the "url" key of the response data in the session web view.
     * Without a url it falls back to the login screen.
     */
    @Override
    public void redirectToURLLogin(Activity context, Object data) {
        String url = null;
        // isNull is true both for a missing key and for a JSON null, so optString is only reached
        // when a value is present. Data that is not a JSONObject skips the lookup entirely.
        if (data instanceof JSONObject && !((JSONObject) data).isNull(ApiConstants.LOGIN_URL)) {
            url = ((JSONObject) data).optString(ApiConstants.LOGIN_URL);
        }
        if (url == null || url.isEmpty()) {
            startLoginActivity(context);
            return;
        }
        Intent intent = new Intent(context, GenericWebActivity.class);
        // The URL goes under the literal "webView" key, which must match what GenericWebActivity
        // reads. Unlike the other targets, the current screens stay in the task.
        intent.putExtra("webView", url);
        context.startActivity(intent);
    }

    private static void restartTask(Activity context, Intent intent) {
        // NEW_TASK together with CLEAR_TASK removes every activity of the task before the new one
        // starts, so Back cannot return to an old screen. finish also closes the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        context.finish();
    }
}
