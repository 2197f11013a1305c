/*
 * Lazily builds one Retrofit client for the NotificationLogin interface and shares it through a
 * process-wide singleton. getInstance creates the holder on first use, and getClient then
 * assembles a Gson converter, an OkHttp client with its own disk cache and, when one is available,
 * a custom SSL socket factory, and wires them into a RestAdapter. Every request sent through that
 * client passes through the interceptor, which adds app version and cookie headers at send time.
 */
package com.torravio.coke.login.servers;

import com.torravio.coke.login.model.NotificationLogin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.http.CheckHeader;
import com.melnedor.liblib.http.HttpClientCheckCertificates;
import com.melnedor.liblib.utils.picasso.CacheControl;

import java.io.File;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class LoginServer {
    private static LoginServer ourInstance;
    private NotificationLogin client;

    /**
     * Runs for each request, so the headers carry the app version and cookies current at call
     * time, not at client construction. A ClassCastException while reading them is caught, and the
     * request goes out without any header not yet added.
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {

            try {
                request.addHeader("X-app-version",MainApplication.getInstance().getAppVersion());

                request.addHeader("Cookie",CheckHeader.getCookieHeader(MainApplication.getInstance().getApplicationContext()));//Cookie

            }catch (ClassCastException ex2){}
        }
    };

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized LoginServer getInstance() {
        if (ourInstance == null)
            ourInstance = new LoginServer();
        return ourInstance;
    }

    /**
     * The adapter and proxy are built only on the first call, and later calls return that same
     * proxy.
     */
    public NotificationLogin getClient(){

        if (client == null){

            // JSON date fields must match this pattern in both directions for Gson to convert
            // them.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            OkHttpClient okHttpClient = new OkHttpClient();

            // Install an HTTP cache in the application cache directory, in a folder of its own: the
            // image cache keeps its own journal in "WhatsRed".
            File cacheDir = CacheControl.createDefaultCacheDir(MainApplication.getInstance(), "WhatsRedLogin");
            // The cache size is derived from the chosen directory by CacheControl rather than
            // fixed here.
            long size = CacheControl.calculateDiskCacheSize(cacheDir);

            okHttpClient.setCache(new Cache(cacheDir, size));



            HttpClientCheckCertificates cc = new HttpClientCheckCertificates();
            // With no SSL context, OkHttp keeps its default socket factory.
            if (cc.getCtxSSL()!=null) {

                okHttpClient.setSslSocketFactory(cc.getCtxSSL().getSocketFactory());

            }

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(getApiUrl())
                    .setClient(new OkClient(okHttpClient))
                    .setRequestInterceptor(requestInterceptor)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setConverter(new GsonConverter(gson)).build();
            // Retrofit returns a proxy that turns each interface method call into an HTTP request
            // against the endpoint.
            client = restAdapter.create(NotificationLogin.class);
        }
        return client;
    }

    private String getApiUrl() {
        return "https://api.service.example/v1/";
    }

}
