/*
 * Subclasses supply doWork to turn the fetched JSON into a result. Callers construct one and call
 * executeGetJsonGenericRequest once. That method checks connectivity first; then an AsyncTask
 * fetches and parses in the background and returns either a JSONObject or the Exception it caught.
 * onPostExecute sends a JSONObject to doWork and the handler, and an Exception to onFailure.
 */
package com.melnedor.client.managers;

import android.content.Context;
import android.os.AsyncTask;

import com.melnedor.client.http.ResponseParser;
import com.melnedor.liblib.http.HttpClientCheckCertificates;
import com.melnedor.liblib.utils.HttpUtils;
import com.melnedor.liblib.utils.LogD;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of a JSON document at an absolute URL outside the app's API (no envelope, no session
 * headers or cookies). The body goes to doWork on the main thread and its result to the handler.
 * Every failure is reported with code -1.
 */
public abstract class AsyncRequestHttpGenericLibrary {

    private static final String TAG = AsyncRequestHttpGenericLibrary.class.getSimpleName();

    private final Context context;
    private final String url;
    private final AsyncHandlerLibrary handler;

    public AsyncRequestHttpGenericLibrary(Context context, String url, AsyncHandlerLibrary handler) {
        this.context = context;
        this.url = url;
        this.handler = handler;
    }

    /**
     * Runs on the main thread inside onPostExecute. Throwing JSONException makes the request
     * report a failure instead of a success.
     */
    public abstract Object doWork(JSONObject response) throws JSONException;

    public void executeGetJsonGenericRequest() {
        // Without a network, no task starts: the connection error is shown and the handler gets -1
        // with "No connection" at once, on the calling thread.
        if (!HttpUtils.isNetworkAvailable(context)) {
            HttpUtils.showErrorConnection(context);
            onFailure("No connection");
            return;
        }
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                LogD.d(TAG, "url: [" + url + "]");
                try {
                    HttpResponse response = new HttpClientCheckCertificates().execute(new HttpGet(url));
                    // Parsing happens here, off the main thread. The status code is not checked,
                    // and a body that is not a JSON object throws and becomes the result.
                    return new JSONObject(ResponseParser.parseHttpResponseToString(response));
                } catch (Exception e) {
                    // Returning the exception instead of throwing lets onPostExecute tell a
                    // failure from data by its type.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    onFailure(((Exception) result).getMessage());
                    return;
                }
                try {
                    // The cast holds because doInBackground returns only a JSONObject or an
                    // Exception.
                    Object data = doWork((JSONObject) result);
                    // With a null handler, doWork still runs and its result is dropped.
                    if (handler != null) {
                        handler.onSuccess(data);
                    }
                } catch (JSONException e) {
                    onFailure(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * All failures share code -1, so handlers can tell them apart only by the message. That
     * message is null when the exception carried none.
     */
    private void onFailure(String message) {
        LogD.e(TAG, "Error: " + message);
        if (handler != null) {
            handler.onFailure(-1, message);
        }
    }

    /**
     * Result callback, called on the main thread.
     */
    public interface AsyncHandlerLibrary {
        void onSuccess(Object data);

        void onFailure(int code, String message);
    }
}
