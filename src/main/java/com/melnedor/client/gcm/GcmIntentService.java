/*
 * Handles push messages delivered as intents. It copies the title, message, type and badge from
 * the extras into a NotificationPush. It then posts a system notification whose tap opens
 * MainActivity with section 4 and the type. After that it stores the badge and type in
 * preferences. IntentService runs onHandleIntent on a worker thread, one intent at a time. Every
 * notification uses id 0, so each new one replaces the last.
 */
package com.melnedor.client.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.melnedor.client.MainActivity;
import com.melnedor.client.MenuActivity;
import com.melnedor.client.R;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.NotificationPush;
import com.melnedor.liblib.utils.LogD;

public class GcmIntentService extends IntentService {
	
	/**
	 * Used both as the log tag and as the worker thread name passed to the IntentService
	 * constructor.
	 */
	private final static String TAG = GcmIntentService.class.getSimpleName();
	
    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
        LogD.i(TAG, "Notification Push Received");
        
        Bundle extras = intent.getExtras();
        // Only intents that carry at least one extra are turned into a notification.
        if (!extras.isEmpty()) {
        	NotificationPush notificationPush = getNotificationInfoFromExtras(extras);
        	if(notificationPush != null){
        		// The notification is posted before the badge and type are saved.
        		sendNotification(notificationPush);
        		addPendingNotification(notificationPush.getBadge(), notificationPush.getType());
        	}
        }
    }

    private NotificationPush getNotificationInfoFromExtras(Bundle data) {
    	NotificationPush notificationPush = new NotificationPush();
    	notificationPush.setTitle(data.getString("title"));
    	notificationPush.setMessage(data.getString("message"));
    	// A message without "typeAlert" is treated as "generic".
    	notificationPush.setType(data.getString("typeAlert","generic"));
    	try {
    		// Integer.parseInt throws on a null or non-numeric string. So "3" gives 3, while a
    		// missing badge or "abc" is caught and gives 0.
    		notificationPush.setBadge(Integer.parseInt(data.getString("badge")));
    	}catch(Exception e){
    		notificationPush.setBadge(0);
    	}
    	
    	return notificationPush;
    }

    private void sendNotification(NotificationPush notificationPush) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.putExtra(MenuActivity.EXTRA_SECTION, 4);
        
        mainActivityIntent.putExtra("typeAlert", notificationPush.getType());
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on the back stack instead of
        // stacking a new one. NEW_TASK is required when starting an activity from a service
        // context.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification when it is tapped. The big-text style lets a long
        // message expand beyond the single content line.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        	    .setSmallIcon(R.drawable.icon_notification)
        	    .setContentTitle(notificationPush.getTitle())
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationPush.getMessage()))
					.setContentText(notificationPush.getMessage())
					.setSound(alarmSound)
					.setAutoCancel(true);
        
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(mainActivityIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and replaces its
		// extras. A tap therefore carries the type of the most recent message.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

	    mBuilder.setContentIntent(resultPendingIntent);
	    // The fixed id 0 makes each push replace the previous notification rather than add
	    // another.
	    mNotificationManager.notify(0, mBuilder.build());
    }
    
    private void addPendingNotification(int badge, String type){
    	// The badge parsed from the message is passed on as the pending count.
    	PreferencesManager.storeNumPendingNotifications(this, badge);
    	PreferencesManager.storeTypeLastPendingNotification(this, type);
    }
}
