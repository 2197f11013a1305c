/*
 * Runs one REST call per instance on a background thread and hands the JSON result to a subclass
 * and an error-checking callback. A caller builds it with a context, a relative or absolute URL,
 * optional key/value params and an AsyncHandlerCheckErrorsLibrary, then calls one of the execute
 * methods. Each execute method checks connectivity and sends the request off the main thread. Back
 * on the main thread it stores the response cookies, reads the body in a second background task,
 * parses it and passes the JSON to onSuccess. onSuccess wraps it in ApiResponse and either runs
 * the subclass's doWork and forwards its result, or forwards the server's code, message and data
 * as a failure; local transport and parse errors reach the handler as code -1.
 */
package com.melnedor.client.managers.asyncrequest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.melnedor.client.http.HttpDeletePersistent;
import com.melnedor.client.http.HttpDeleteWithBodyPersistent;
import com.melnedor.client.http.HttpGetPersistent;
import com.melnedor.client.http.HttpPostPersistent;
import com.melnedor.client.http.HttpPutPersistent;
import com.melnedor.client.http.ResponseParser;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.ApiResponse;
import com.melnedor.liblib.http.HttpClientCheckCertificates;
import com.melnedor.liblib.utils.HttpUtils;
import com.melnedor.liblib.utils.LogD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que hara el request asincrono
 *	
 */
public abstract class AsyncRequestHttpManagerLibrary {


	private static final String TAG = AsyncRequestHttpManagerLibrary.class.getSimpleName();

	/**
	 * Receives the final result; every path that reaches it checks for null, so a request with no
	 * handler still runs but reports nothing.
	 */
	private AsyncHandlerCheckErrorsLibrary    handler;
	private String                            url;
	/**
	 * Optional; only the POST, PUT and DELETE-with-body requests read it, turning each pair into a
	 * field of the JSON body.
	 */
	private List<Pair<String,Object>>         params;
	private Context                           context;

	private static String getAbsoluteUrl(String relativeUrl) {
		if (!relativeUrl.startsWith("http://") && !relativeUrl.startsWith("https://") && !relativeUrl.startsWith("www")) {
			return "https://api.client.example/v1/" + relativeUrl;
		} else {
			return relativeUrl;
		}
	}

	/**
	 * Appends the parameters as a UTF-8 form-encoded query string, e.g. [(page,2),(size,10)] gives
	 * url + "?page=2&size=10". A null list returns url unchanged, while a non-null empty list
	 * still appends a bare "?". None of the execute methods in this class call it; they send url
	 * as given.
	 */
	public static String createGetUrl(String url, List<NameValuePair> extraQueryParameters) {
		if (extraQueryParameters != null) {
			String extraQueryString = URLEncodedUtils.format(extraQueryParameters, "utf-8");
			url += "?" + extraQueryString;
		}
		return url;
	}

	/**
	 * Create a new Rest Request
	 * @param url - The URL Where I will do the request
	 * @param handler - The Handler where i could manage the response
	 */
	public AsyncRequestHttpManagerLibrary(Context context, String url, AsyncHandlerCheckErrorsLibrary handler) {
		this.context = context;
		this.url = url;
		this.handler = handler;
	}

	/**
	 * Create a new Rest Request
	 * @param url - The URL Where I will do the request
	 * @param handler - The Handler where i could manage the response
	 * @param params - The list of key, value params that will send in the request
	 */
	public AsyncRequestHttpManagerLibrary(Context context, String url, List<Pair<String,Object>> params, AsyncHandlerCheckErrorsLibrary handler) {
		this(context,url,handler);
		this.params = params;
	}

	/**
	 * Create a new Rest Get call
	 */
	public void executeGetJsonRequest() {
        // Offline, a connection error is shown and the failure is reported synchronously before
        // this method returns; online, the result always arrives later on the main thread.
        if (HttpUtils.isNetworkAvailable(context)) {
			// Execute with new Asynch task
			new AsyncTask<Void, Void, HttpResponse>() {

				@Override
				protected HttpResponse doInBackground(Void... arg0) {
					// Stays null if the client throws; onPostExecute treats null as failure and
					// reports a message-less Exception, so the original error text only reaches
					// the log.
					HttpResponse response = null;
					HttpClientCheckCertificates httpClient = new HttpClientCheckCertificates();
					String absoluteUrl = getAbsoluteUrl(url);
					LogD.d(TAG, "absoluteUrl: ["+absoluteUrl+"]");
					HttpGetPersistent httpGet = new HttpGetPersistent(context, absoluteUrl);
					try
					{
						response = httpClient.execute(httpGet);
						LogD.i(TAG,response.toString());
					}
					catch(ClientProtocolException e)
					{
						Log.e(TAG, "Error: "+ e.getMessage());
					}
					catch(IOException e)
					{
						Log.e(TAG, "Error: "+ e.getMessage());
					}

					return response;

				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					// No status code is checked here: any response, including an HTTP error
					// status, goes on to cookie storage and body parsing.
					if(result != null) {
						manageCompletedRequest(result);
					} else {
						onFailure(new Exception());
					}
				}

			}.execute();
		} else {
			// Call error handle
            HttpUtils.showErrorConnection(context);
			onFailure(new Exception());
		}
	}

	

	/**
	 * Create a new Rest Post call
	 */
	public void executePostJsonRequest() {
        if (HttpUtils.isNetworkAvailable(context)) {
			// Execute with new Asynch task
			new AsyncTask<Void, Void, HttpResponse>() {

				@Override
				protected HttpResponse doInBackground(Void... arg0) {
					HttpResponse response = null;
					HttpClientCheckCertificates httpClient = new HttpClientCheckCertificates();
					String absoluteUrl = getAbsoluteUrl(url);
					LogD.d(TAG, "absoluteUrl: ["+absoluteUrl+"]");
					HttpPostPersistent httpPost = new HttpPostPersistent(context, absoluteUrl);
					try
					{
						// Never null, so the body is always set; with no params it is the empty
						// JSON object "{}". A null key makes put throw JSONException, caught
						// below, which leaves response null and ends in onFailure.
						JSONObject holder =getJsonObjectParams();
						if(holder !=null)
						{
							LogD.d(TAG,holder.toString());
							httpPost.setEntity(new StringEntity(holder.toString(), "UTF-8" ));
						}
						response = httpClient.execute(httpPost);
						LogD.i(TAG,response.toString());
					}
					catch(ClientProtocolException e)
					{
						Log.e(TAG, "Error: "+ e.getMessage());
					}
					catch(IOException e)
					{
						Log.e(TAG, "Error: "+ e.getMessage());
					}
					catch(JSONException e)
					{
						Log.e(TAG, "Error: "+ e.getMessage());
					}

					return response;

				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					if(result != null)
					{
						manageCompletedRequest(result);
					}
					else
					{
						onFailure(new Exception());
					}
				}

			}.execute();
		} else {
			// Call error handle
            HttpUtils.showErrorConnection(context);
			onFailure(new Exception());
		}

	}

	/**
	 * Create a new Rest Put call
	 */
	public void executePutJsonRequest() {
        if (HttpUtils.isNetworkAvailable(context)) {
			// Execute with new Asynch task
			new AsyncTask<Void, Void, HttpResponse>() {

				@Override
				protected HttpResponse doInBackground(Void... arg0) {
					HttpResponse response = null;
					HttpClientCheckCertificates httpClient = new HttpClientCheckCertificates();
					String absoluteUrl = getAbsoluteUrl(url);
					LogD.d(TAG, "absoluteUrl: ["+absoluteUrl+"]");
					HttpPutPersistent httpPut = new HttpPutPersistent(context, absoluteUrl);

					try
					{
						JSONObject holder =getJsonObjectParams();
						if(holder !=null)
						{
							LogD.d("devtag",holder.toString());
							httpPut.setEntity(new StringEntity(holder.toString(), "UTF-8" ));
						}
						response = httpClient.execute(httpPut);
						LogD.i(TAG,response.toString());
					}
					catch(ClientProtocolException e)
					{
						Log.e(TAG, "Error: "+ e.getMessage());
					}
					catch(IOException e)
					{
						Log.e(TAG, "Error: "+ e.getMessage());
					}
					catch(JSONException e)
					{
						Log.e(TAG, "Error: "+ e.getMessage());
					}

					return response;

				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					if(result != null)
					{
						manageCompletedRequest(result);
					}
					else
					{
						onFailure(new Exception());
					}

				}

			}.execute();
		} else {
			// Call error handle
            HttpUtils.showErrorConnection(context);
			onFailure(new Exception());
		}
	}

	/**
	 * Create a new Rest Delete call
	 */
	public void executeDeleteJsonRequest() {
        if (HttpUtils.isNetworkAvailable(context)) {
			// Execute with new Asynch task
			new AsyncTask<Void, Void, HttpResponse>() {

				@Override
				protected HttpResponse doInBackground(Void... arg0) {
					HttpResponse response = null;
					HttpClientCheckCertificates httpClient = new HttpClientCheckCertificates();
					String absoluteUrl = getAbsoluteUrl(url);
					LogD.d(TAG, "absoluteUrl: ["+absoluteUrl+"]");
					// DELETE sends no body; params are ignored here and only
					// executeDeleteWithBodyJsonRequest sends them.
					HttpDeletePersistent httpDelete = new HttpDeletePersistent(context, absoluteUrl);
					try
					{
						response = httpClient.execute(httpDelete);
						LogD.i(TAG,response.toString());
					}
					catch(ClientProtocolException e)
					{
						LogD.e(TAG, "Error: "+ e.getMessage());
					}
					catch(IOException e)
					{
						LogD.e(TAG, "Error: "+ e.getMessage());
					}


					return response;

				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					if(result != null)
					{
						manageCompletedRequest(result);
					}
					else
					{
						onFailure(new Exception());
					}
				}

			}.execute();
		} else {
			// Call error handle
            HttpUtils.showErrorConnection(context);
			onFailure(new Exception());
		}

	}

	/**
	 * Create a new Rest Delete + Body call
	 *
	 */
	public void executeDeleteWithBodyJsonRequest() {
        if (HttpUtils.isNetworkAvailable(context)) {
			// Execute with new Asynch task
			new AsyncTask<Void, Void, HttpResponse>() {

				@Override
				protected HttpResponse doInBackground(Void... arg0) {
					HttpResponse response = null;
					HttpClientCheckCertificates httpClient = new HttpClientCheckCertificates();
					String absoluteUrl = getAbsoluteUrl(url);
					LogD.d(TAG, "absoluteUrl: ["+absoluteUrl+"]");
					HttpDeleteWithBodyPersistent httpDeleteWithBody = new HttpDeleteWithBodyPersistent(context, absoluteUrl);
					try
					{
						JSONObject holder =getJsonObjectParams();
						if(holder !=null)
						{
							LogD.d("devtag",holder.toString());
							httpDeleteWithBody.setEntity(new StringEntity(holder.toString(), "UTF-8" ));
						}
						response = httpClient.execute(httpDeleteWithBody);
						LogD.i(TAG,response.toString());
					}
					catch(ClientProtocolException e)
					{
						Log.e(TAG, "Error: "+ e.getMessage());
					}
					catch(IOException e)
					{
						Log.e(TAG, "Error: "+ e.getMessage());
					}
					catch(JSONException e) {
						// This catch prints the stack trace instead of logging; response stays
						// null, so the request still ends in onFailure.
						e.printStackTrace();
					}


					return response;

				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					if(result != null)
					{
						manageCompletedRequest(result);
					}
					else
					{
						onFailure(new Exception());
					}
				}

			}.execute();
		} else {
			// Call error handle
            HttpUtils.showErrorConnection(context);
			onFailure(new Exception());
		}
	}

	
	/**
	 * 
	 * @return getJsonObjectParams
	 * @throws JSONException
	 */
	private JSONObject getJsonObjectParams() throws JSONException
	{
		// Pairs are put in list order, so a repeated key keeps its last value; org.json's put with
		// a null value removes the key instead of storing null.
		JSONObject holder = new JSONObject();
		int i;
		if(params != null)
		{
			for(i=0;i<params.size();i++)
			{
				holder.put(params.get(i).first,params.get(i).second);
			}
		}
		return holder;

	}
	
	/**
	 * Metodo que maneja la respuesta
	 * @param response
	 */
	private void manageCompletedRequest(final HttpResponse response)
	{
		// Runs on the main thread, from the first task's onPostExecute, before the body is read,
		// so cookies are saved even when the body later fails to read or parse.
		storeAndSyncCookies(response);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String result = null;
				try {
					// Reading the body may block on the network, so it happens in this second
					// background task.
					result = ResponseParser.parseHttpResponseToString(response);
				} catch (final IOException e) {
					// El fallo se notifica en el hilo principal
					Handler handler = new Handler(Looper.getMainLooper());
					// The failure is posted to the main looper so the handler is called on the
					// main thread; the local Handler shadows the field, and onFailure here is this
					// class's method.
					handler.post(new Runnable() {
						public void run() {
							onFailure(e);
						}
					});
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// El fallo de lectura ya fue notificado
				if (result == null) {
					return;
				}
				JSONObject jsonResponse;
				try
				{
					LogD.v(TAG, result);
					// A body that is not a JSON object, such as an HTML page or a top-level array,
					// throws JSONException and becomes onFailure with code -1.
					jsonResponse = new JSONObject(result);
					AsyncRequestHttpManagerLibrary.this.onSuccess(jsonResponse);
					LogD.i(TAG, result);
				}
				catch(JSONException e)
				{
					onFailure(e);
				}
			}
		}.execute();

	}

    private void storeAndSyncCookies(HttpResponse response) {
        CookieManager cookieManager = CookieManager.getInstance();
        // createInstance must run before CookieSyncManager.getInstance() at the end of this
        // method, which throws IllegalStateException when no instance exists.
        CookieSyncManager.createInstance(context);
        cookieManager.setAcceptCookie(true);
        String finalCookie = "";
        int i;
        ArrayList<String> otherCookie = new ArrayList<String>();
        Header[] allCookies = response.getHeaders("Set-Cookie");
        for (i = 0; i < allCookies.length; i++) {
            String currentCookie = allCookies[i].getValue().toString();
            // Keeps only the name=value part before the first ';', e.g. "sid=abc; Path=/;
            // HttpOnly" becomes "sid=abc".
            currentCookie = currentCookie.split(";")[0];
            if (allCookies[i].getName().equals("scxnet")) {
                // Solo se guarda si no hay una cookie scxnet guardada
                String scxnetCookie = PreferencesManager.getSavedSCXNETCookie(context);
                if (!scxnetCookie.contains("scxnet")) {
                    //store new cookie
                    PreferencesManager.storeSCXNETCookie(context, currentCookie);

                }
            } else {
                otherCookie.add(currentCookie);
            }
        }

        // Each remaining cookie is prefixed with ';', e.g. ["a=1","b=2"] gives ";a=1;b=2".
        for (i = 0; i < otherCookie.size(); i++) {
            finalCookie += ";" + otherCookie.get(i);
        }

        String scxnetCookie = PreferencesManager.getSavedSCXNETCookie(context);
        if (scxnetCookie != null) {
            // A saved scxnet cookie goes first: with a saved "scxnet=X" the example above becomes
            // "scxnet=X;a=1;b=2".
            finalCookie = scxnetCookie + finalCookie;
        }

        // Drops the leading ';' left when nothing was put in front, so ";a=1;b=2" becomes
        // "a=1;b=2".
        if (finalCookie.startsWith(";"))
            finalCookie = finalCookie.substring(1, finalCookie.length());

        // Overwrites the stored session cookie on every completed response, even one that sets no
        // cookies.
        PreferencesManager.storeSessionCookie(context, finalCookie);
        LogD.i("devtag", "FinalCookie stored");
        CookieSyncManager.getInstance().sync();
    }

	/* Manejo de la respuesta */
	public void onSuccess(JSONObject jsonObject)
	{
		LogD.d("X-NET", "AsyncRequestHttpManagerLibrary::["+jsonObject.toString()+"]");
		
		try{
			// Both this constructor and doWork may throw JSONException; either is reported to the
			// handler as code -1 with the exception message.
			ApiResponse response = new ApiResponse(jsonObject);
			if (response.isSuccess()){
				// doWork runs even when there is no handler; its return value, null included, is
				// passed to handler.onSuccess as is.
				Object res = doWork(response);
				if (handler!=null)
					handler.onSuccess(res);
			}
			else{
				if (handler!=null){
					// Server-reported failures keep the server's own code, message and data, so
					// handlers can tell them apart from the -1 used for local errors.
					handler.onFailure(context, response.getCode(), response.getMessage(), response.getData());
				}
			}
		}
		catch (JSONException e){
			LogD.e(TAG, e.getMessage());
			if (handler!=null)
				handler.onFailure(context, -1, e.getMessage(), null);
		}
	}

    /* Manejo de la respuesta */
	public abstract Object doWork(ApiResponse response) throws JSONException;

	/**
	 * Used for every local failure: no network, no response, unreadable body or unparsable JSON.
	 * The code is always -1 and data null; for the message-less new Exception() calls the message
	 * passed on is null.
	 */
	public void onFailure(Exception e) {
		if (handler!=null)
			handler.onFailure(context, -1, e.getMessage(), null);
	}


}
