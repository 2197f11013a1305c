/*
 * Carries either a server response or a Retrofit error, leaving the other field null; building one
 * from a response also clears the application's unauthorized-error flag, which the error
 * constructor leaves untouched.
 */
package com.melnedor.liblib.server;

import com.melnedor.liblib.app.MainApplication;

import retrofit.RetrofitError;

public class ServerEvent {
    private ServerResponse response;
    private RetrofitError error;

    public ServerEvent(ServerResponse response) {
        this.response = response;
        MainApplication.getInstance().setUnauthorizedError(false);
    }

    public ServerEvent(RetrofitError error) {
        this.error = error;
    }

    public ServerResponse getResponse() {
        return response;
    }

    public RetrofitError getError() {
        return error;
    }
}
