/*
 * Sends login-related requests through AsyncRequestHttpManagerLibrary: a POST for app
 * configuration, a GET for logout and a GET to resolve a redirect. In each request, doWork turns
 * the ApiResponse into the value for the handler: parsed login and register URLs, a Boolean, or a
 * redirect string.
 */
package com.melnedor.client.managers;

import android.content.Context;
import android.util.Pair;

import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.managers.asyncrequest.AsyncRequestHttpManagerLibrary;
import com.melnedor.client.model.ApiResponse;
import com.melnedor.liblib.parsers.LoginParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestiona las peticiones de login al servidor
 */
public class LoginManager {

    public static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Only the notification token is always sent. The coordinates go as a pair, and only when both
     * are nonzero, so latitude 40.4 with longitude 0 sends neither. Province, country and zip are
     * each left out when null or empty.
     */
    public static void getConfigurationDataApp(Context context,final String gcmToken,double latitude,double longitude,String province,String country,String zip, AsyncHandlerCheckErrorsLibrary handler) {
        List<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
        params.add(new Pair<>("notificationToken", (Object) gcmToken));
        if(latitude!=0 && longitude!=0) {
            params.add(new Pair<>("lat", (Object) latitude));
            params.add(new Pair<>("lon", (Object) longitude));
        }
        if(province!=null && !province.isEmpty()) {
            params.add(new Pair<>("province", (Object) province));
        }
        if(country!=null && !country.isEmpty()) {
            params.add(new Pair<>("country", (Object) country));
        }
        if(zip!=null && !zip.isEmpty()) {
            params.add(new Pair<>("zip", (Object) zip));
        }

        new AsyncRequestHttpManagerLibrary(context, "configuration", params, handler) {
            public Object doWork(ApiResponse response) throws JSONException {
                return LoginParser.parseLoginRegisterUrls((JSONObject) response.getData());
            }
        }.executePostJsonRequest();
    }

    public static void logout(Context context, AsyncHandlerCheckErrorsLibrary handler) {
        new AsyncRequestHttpManagerLibrary(context, "signin/logout", handler) {
            public Object doWork(ApiResponse response) throws JSONException {
                // True only when the status is exactly OK.
                return response.getStatus().equals("OK");
            }
        }.executeGetJsonRequest();
    }

    public static void getRedirectFromURL(Context context,String url, AsyncHandlerCheckErrorsLibrary handler) {
        // The caller's url is passed where the other requests pass an endpoint path.
        new AsyncRequestHttpManagerLibrary(context, url, handler) {
            public Object doWork(ApiResponse response) throws JSONException {
                String redirect=null;

                if(response.getStatus().equals("OK")) {
                    JSONObject object = (JSONObject) response.getData();
                    if(object.has("url"))
                        redirect =object.getString("url");
                }

                // Null unless the status is OK and the data object holds a url key.
                return redirect;
            }
        }.executeGetJsonRequest();
    }
}
