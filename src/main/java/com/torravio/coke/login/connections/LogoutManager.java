/*
 * Calls the logout endpoint through the shared LoginServer client and reports the outcome to an
 * optional OnLogoutCompleted listener as a boolean.
 */
package com.torravio.coke.login.connections;

import android.content.Context;

import com.google.gson.JsonElement;
import com.torravio.coke.login.model.OnLogoutCompleted;
import com.torravio.coke.login.servers.LoginServer;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Ends the session on the server and tells the listener how it went.
 */
public class LogoutManager {
    private final OnLogoutCompleted listener;

    public LogoutManager(Context context, OnLogoutCompleted listener) {
        this.listener = listener;
    }

    public void logout() {
        // Returns at once; Retrofit runs one of the two callbacks later on the main thread.
        LoginServer.getInstance().getClient().logout(new Callback<ServerResponse<JsonElement>>() {
            @Override
            public void success(ServerResponse<JsonElement> serverResponse, Response response) {
                // Any successful HTTP answer counts as a successful logout; the envelope's code is
                // not looked at.
                if (listener != null) {
                    listener.onLogout(true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // With no listener, the result is dropped.
                if (listener != null) {
                    listener.onLogout(false);
                }
            }
        });
    }
}
