/*
 * Holds a lazily created, process-wide Retrofit client for the NotificationClient API. getInstance
 * creates the single ClientServer on its first call under the class lock. getClient then builds
 * the RestAdapter on first use, wiring in the certificate-checking Apache HTTP client and a Gson
 * converter with the same date pattern as the parsers. It also adds an interceptor that puts the
 * app version and cookie headers on each request.
 */
package com.melnedor.client.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.model.NotificationClient;
import com.melnedor.liblib.http.CheckHeader;
import com.melnedor.liblib.http.HttpClientCheckCertificates;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.ApacheClient;
import retrofit.converter.GsonConverter;

public class ClientServer {

    private static ClientServer ourInstance;

    public synchronized static ClientServer getInstance() {
        if (ourInstance == null) {
            ourInstance = new ClientServer();
        }

        return ourInstance;
    }

    /**
     * Add security Headers and app version
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // A ClassCastException from either lookup is swallowed. The request still goes out,
            // keeping any header added before the failure and lacking the rest.
            try {
                String appVersion = ClientApplication.getInstance().getAppVersion();
                request.addHeader("X-app-version", appVersion);
                String cookies = CheckHeader.getCookieHeader(ClientApplication.getInstance().getApplicationContext());
                request.addHeader("Cookie", cookies);
            } catch (ClassCastException e) {

            }
        }
    };


    private NotificationClient client;

    public NotificationClient getClient() {

        // The adapter is built once and the same NotificationClient is returned from then on, so
        // endpoint and interceptor changes need a new process.
        if (client == null) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // BASIC keeps the Cookie header out of the logs
            RestAdapter adapter = new RestAdapter.Builder().setEndpoint(getApiUrl()).setClient(new ApacheClient(new HttpClientCheckCertificates())).setRequestInterceptor(requestInterceptor).setLogLevel(RestAdapter.LogLevel.BASIC).setConverter(new GsonConverter(gson)).build();
            client = adapter.create(NotificationClient.class);
        }

        return client;
    }


    /**
     * This is the fixed base URL, and every NotificationClient request path is resolved against
     * it.
     */
    private String getApiUrl() {

        return "https://api.backend.example/v1/";
    }
}
