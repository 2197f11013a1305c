package com.melnedor.liblib.jobs;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.melnedor.liblib.R;
import com.melnedor.liblib.adapters.paginator.EndlessAsyncListAdapter;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.managers.PreferencesMainManager;
import com.melnedor.liblib.server.ServerResponse;
import com.melnedor.liblib.utils.LogD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Base job whose work is passed in as an Executor. Errors are reported to the listener, and
 * recovery navigation is left to subclasses.
 */
public abstract class CustomMainJob extends Job {

	private static final String TAG = CustomMainJob.class.getSimpleName();
	public final static int PRIORITY = 1;

	private OnFailureError onFailureError;
	private final Executor executor;
	protected EndlessAsyncListAdapter.EndlessResponseHandler handler = null;

	protected CustomMainJob(Executor executor, OnFailureError onFailureError) {
		super(new Params(PRIORITY));
		this.executor = executor;
		this.onFailureError = onFailureError;
	}


	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {

		// Every exception is caught here, so onRun never throws. Combined with
		// shouldReRunOnThrowable returning false, a failed job is never retried.
		try {
			if (null != executor) {
				executor.execute();
			}
		} catch (RetrofitError e) {
			if (null != e.getResponse()) {
				checkServerErrors(e);
			} else {
				// A failure with no HTTP response reaches the listener as null, so listeners must
				// accept a null error.
				if (null != this.onFailureError) {
					onFailureError.onFailureErrorListener(null);
				}
			}
		} catch (Exception e) {
			if (null != this.onFailureError) {
				onFailureError.onFailureErrorListener(null);
			}
		}
	}

	@Override
	protected void onCancel() {
		// Job has exceeded retry attempts or shouldReRunOnThrowable() has
		// decided to cancel.
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	public interface OnFailureError {
		void onFailureErrorListener(RetrofitError error);
	}

	public interface Executor {
		void execute();
	}

	protected void checkDefaultErrors(RetrofitError error) {

		try {
			// Starts from the HTTP status. The code in the body replaces it when the body parses,
			// and a parse failure keeps the status.
			int code = error.getResponse().getStatus();
			try {
				ServerResponse serverResponse = getErrorData(error);
				code = serverResponse.getCode();
			} catch (RuntimeException e) {
				//Do nothing
			}

			switch (code) {
				// HTTP 401 Unauthorized
				case 401:
					// Only the first 401 clears the session cookie and shows the session-lost
					// screen. While the flag stays set, later 401s go to the listener instead.
					if (MainApplication.getInstance().getUnauthorizedError()) {
						postError(error);
						return;
					}
					MainApplication.getInstance().setUnauthorizedError(true);
					PreferencesMainManager.storeSessionCookie(MainApplication.getInstance(), null);
					startLoginError();
					break;
				default: //Default Case: We can't recover
					postError(error);
					break;
			}
		}catch(NullPointerException e){
			// Reached when the error carries no response: the session cookie is cleared and the
			// app restarts at the splash screen.
			PreferencesMainManager.storeSessionCookie(MainApplication.getInstance(), null);
			startSplashActivity();
		}

	}

	/**
	 * A null error yields an empty ServerResponse rather than null.
	 */
	public static ServerResponse<Object> getErrorData(RetrofitError error) {
		if(null == error) {
			return new ServerResponse<>();
		}
		return (ServerResponse<Object>) error.getBodyAs(ServerResponse.class);
	}

	private void postError(RetrofitError error) {

		//only send errors if onFailureError is established
		if(null != onFailureError) {
			onFailureError.onFailureErrorListener(error);
		}
	}

	protected void checkServerErrors(RetrofitError error) {

		try {

			int code = error.getResponse().getStatus();
			try {
				ServerResponse serverResponse = getErrorData(error);
				code = serverResponse.getCode();
			} catch (RuntimeException e) {
				//Do nothing
			}

			// Server error codes from the response body, falling back to the HTTP status
			switch (code) {

				// These codes restart the splash screen without calling the listener.
				case 10001:
				case 10002:
					//Do not make msg
					startSplashActivity();
				break;

				case 10003:
					//Do not make msg
					startSplashActivity();
				break;

				case 10004:
				case 11200:
				case 11001:
				case 11002:
				case 11010:
				case 11012:
				case 11020:
				case 11100:
					postError(error);
				break;

				case 10020:
				case 10021:
				case 10022:
					LogD.e(TAG, "Problemas con la cabecera. Debe ser ANDROID_CLIENT_VERSION");
					startSplashActivity();
					break;
				case 10023:
					startUpdateVersionApp();
					break;

				case 11300:
					// Jobs run on the queue's own threads, so the toast is shown from the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainApplication.getInstance(),
									R.string.error_limit_exceeded, Toast.LENGTH_SHORT)
									.show();
						}
					});
					postError(error);
				break;

				// Codes not listed here are re-read and handled by checkDefaultErrors, which
				// covers a 401.
				default: //Default Case: We can't recover
					checkDefaultErrors(error);
				break;
			}

		}catch(NullPointerException e){

		}
	}

	/**
	 * A String is parsed, and any other value is cast. A null response returns null; other types
	 * throw ClassCastException.
	 */
	protected JSONObject castJsonObject(Object response) throws JSONException {
		JSONObject jsonObject;
		if (response instanceof String) {
			jsonObject = new JSONObject((String) response);
		} else {
			jsonObject = (JSONObject) response;
		}
		return jsonObject;
	}

	protected abstract void startUpdateVersionApp();
	protected abstract void startSplashActivity();
	protected abstract void startLoginError();

}
