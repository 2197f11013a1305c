/*
 * Reuses LoginFragment's form, validation and callback, adding a "name" field before the e-mail
 * and password. It uses its own button text and calls signup instead of signin, so a new account
 * is answered exactly like a sign-in.
 */
package com.torravio.coke.login.ui.fragments;

import com.google.gson.JsonObject;
import com.torravio.coke.login.servers.LoginServer;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.Callback;

/**
 * Sign-up form (name, e-mail, password). It answers like LoginFragment, with the new user.
 */
public class RegisterFragment extends LoginFragment {

    @Override
    protected String[][] getFields() {
        return new String[][]{{"name", "Nombre"}, {"email", "E-mail"}, {"password", "Contraseña"}};
    }

    @Override
    protected String getButtonText() {
        return "Únete";
    }

    @Override
    protected void send(JsonObject body, Callback<ServerResponse<JsonObject>> callback) {
        LoginServer.getInstance().getClient().signup(body, callback);
    }
}
