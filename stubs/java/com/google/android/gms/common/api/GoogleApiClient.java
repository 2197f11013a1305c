/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (only the
 * members this app calls). There is no Play services app to bind to: connect() always succeeds and
 * calls back on the main thread, as the real client does.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/** Kept for the API's sake: connecting never fails here. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			if (apis.isEmpty()) {
				throw new IllegalStateException("must call addApi() to add at least one API");
			}
			return new GoogleApiClient(context, callbacks);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean connecting;
	private volatile boolean connected;

	private final Runnable connectTask = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			connected = true;
			for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
				callback.onConnected(null);
			}
		}
	};

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (!connected && !connecting) {
			connecting = true;
			mainHandler.post(connectTask);
		}
	}

	/** Drops the connection; location updates asked through it stop (see FusedLocationProviderApi). */
	public void disconnect() {
		mainHandler.removeCallbacks(connectTask);
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
