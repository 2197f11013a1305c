/*
 * Forwards every received broadcast to GcmIntentService, starting it with the incoming intent's
 * extras, so the message is handled there and not in onReceive.
 */
package com.melnedor.client.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the GCM message broadcast and hands its extras to GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, GcmIntentService.class).putExtras(intent));
    }
}
