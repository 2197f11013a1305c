/*
 * Bridges AsyncHandlerCheckErrorsLibrary callbacks to a screen's AsyncHandler, which is kept in
 * the inherited handler field.
 */
package com.melnedor.client.managers;

import android.app.Activity;
import android.content.Context;

import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.liblib.app.MainApplication;

/**
 * Connects a request to a screen's AsyncHandler. Results go straight to the handler; failures go
 * through checkServerErrors, which either navigates (session, version) or calls
 * handler.onFailure. The request's Context must be an Activity.
 */
public class AsyncRequestManager extends AsyncHandlerCheckErrorsLibrary {

    public AsyncRequestManager(AsyncHandler handler) {
        // handler is the inherited field used by onSuccess and checkServerErrors. It must not be
        // null, since onSuccess calls it directly.
        this.handler = handler;
    }

    /**
     * A success also clears the 401 flag, so a later 401 leads to login again.
     */
    @Override
    public void onSuccess(Object data) {
        MainApplication.getInstance().setUnauthorizedError(false);
        handler.onSuccess(data);
    }

    @Override
    public void onFailure(Context context, int errorCode, String message, Object data) {
        // The cast throws ClassCastException when the request was started with a non-Activity
        // Context, such as the application context.
        checkServerErrors((Activity) context, errorCode, message, data);
    }
}
