/*
 * Makes sure the device can receive push messages and holds a registration id for the running app
 * version. An Activity creates it and calls checkPlayServicesAndRegisterGcm. When Play services
 * are usable, that method compares the stored token and app version from PreferencesManager with
 * the running version. When either is missing or stale, it registers with GoogleCloudMessaging on
 * a worker thread that stores the new id.
 */
package com.melnedor.client.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melnedor.client.utils.Utils;
import com.melnedor.liblib.utils.LogD;

/**
 * Push registration. The registration id is stored with PreferencesManager.storeRegistrationId
 * and sent to the server as "notificationToken" by the configuration request.
 */
public class GCMManager {

    private static final String TAG = GCMManager.class.getSimpleName();

    /**
     * Project number of the push sender.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code given to the Play services error dialog; the resolution result comes back to
     * the activity with this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Upper limit on how long registerInBackground blocks its caller. After 2000 ms the
     * registration keeps running and stores the id later.
     */
    private static final long REGISTRATION_WAIT_MS = 2000;

    private final Activity activity;

    public GCMManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * False when Google Play services are missing (an error dialog is shown when the user can fix
     * it). Otherwise true; a missing or outdated registration id is then requested in the
     * background and stored when it arrives, waiting a moment for it so the caller can send it.
     */
    public boolean checkPlayServicesAndRegisterGcm() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            LogD.e(TAG, "Google Play services not available: " + resultCode);
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST);
            // getErrorDialog returns null when the user cannot resolve the error, and nothing is
            // shown then.
            if (dialog != null) {
                dialog.show();
            }
            return false;
        }
        // The worker thread gets the application context, not the activity.
        Context context = activity.getApplicationContext();
        if (PreferencesManager.getGcmToken(context).isEmpty()
                || PreferencesManager.getAppVersion(context) != Utils.getAppVersion(context)) {
            registerInBackground(context);
        }
        return true;
    }

    /**
     * The id is kept for this app version; a failure leaves the stored id unchanged and is retried
     * on the next check.
     */
    private static void registerInBackground(final Context context) {
        Thread registration = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                    // Runs on the worker thread and is reached only when register succeeded, so a
                    // failure leaves the stored id unchanged.
                    PreferencesManager.storeRegistrationId(context, regId);
                    LogD.i(TAG, "Registered for push");
                } catch (Exception e) {
                    LogD.e(TAG, "Push registration failed: " + e.getMessage());
                }
            }
        }, TAG);
        registration.start();
        try {
            // join waits at most REGISTRATION_WAIT_MS. If registration is slower, the method
            // returns true before the id is stored, and a caller reading the token at that point
            // sees the old value.
            registration.join(REGISTRATION_WAIT_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
