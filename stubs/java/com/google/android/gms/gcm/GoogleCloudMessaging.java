/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (only the
 * members GCMManager needs). There is no push service here: register() gives an id made once for
 * this install and kept in a preferences file of its own until unregister().
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String PREFS_FILE = "com.google.android.gms.gcm";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private final SharedPreferences preferences;

	private GoogleCloudMessaging(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	/** Every instance reads the same file, so a fresh one is as good as a shared one. */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** Blocking in the real client, so callers run it off the main thread. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		synchronized (GoogleCloudMessaging.class) {
			String id = preferences.getString(KEY_REGISTRATION_ID, null);
			if (id == null) {
				// The id is made on the device, so this never throws IOException, unlike the real
				// client when the push service cannot be reached.
				id = "gcm-" + UUID.randomUUID().toString();
				preferences.edit().putString(KEY_REGISTRATION_ID, id).commit();
			}
			return id;
		}
	}

	public void unregister() throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			preferences.edit().remove(KEY_REGISTRATION_ID).commit();
		}
	}
}
