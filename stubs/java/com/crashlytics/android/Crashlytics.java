/*
 * Stand-in for the Crashlytics 1.x SDK's com.crashlytics.android.Crashlytics: there is no crash
 * reporting service here, so start() has nothing to set up and crashes go to the log as usual.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

	private Crashlytics() {}

	public static void start(Context context) {
	}
}
