/*
 * Declares the login calls; Retrofit builds the implementation, and each call reports through a
 * callback with the ServerResponse envelope.
 */
package com.torravio.coke.login.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * Retrofit service of the login library. The calls are asynchronous: Retrofit runs them on its own
 * threads and answers on the main thread.
 */
public interface NotificationLogin {

    /**
     * Body {"email", "password"}; data is the user.
     */
    @POST("/signin")
    void signin(@Body JsonObject body, Callback<ServerResponse<JsonObject>> callback);

    /**
     * Body {"name", "email", "password"}; data is the new user.
     */
    @POST("/signup")
    void signup(@Body JsonObject body, Callback<ServerResponse<JsonObject>> callback);

    /**
     * data is read as a plain JsonElement, so the call does not depend on its shape.
     */
    @GET("/signin/logout")
    void logout(Callback<ServerResponse<JsonElement>> callback);
}
