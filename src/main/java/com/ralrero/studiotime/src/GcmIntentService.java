/*
 * Turns each incoming push message into a status-bar notification whose text is the message's
 * "message" extra. All of the message's extras are copied into an Intent for StudioTimeActivity,
 * which is wrapped in a PendingIntent that a tap on the notification starts. Each call takes the
 * next value of the shared counter StudioTimeCore.NOTIFICATION_ID and uses it as both the
 * notification id and the PendingIntent request code.
 */
package com.ralrero.studiotime.src;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.ralrero.studiotime.R;

// Reached by GCM's delivery Intent; the message's fields are its extras.
public class GcmIntentService extends IntentService {

	/**
	 * Static, so the manager fetched here stays reachable after the service instance ends; a test
	 * sets it back to null.
	 */
	static NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Pre-increment makes the shared counter and this message's id agree, and a new id keeps a
		// new notification from replacing an earlier one.
		int nid = ++StudioTimeCore.NOTIFICATION_ID;

		Intent open = new Intent(this, StudioTimeActivity.class);
		open.putExtras(extras);
		// Passes the id along, so the activity opened by the tap knows which notification it came
		// from.
		open.putExtra("nid", nid);
		// Using nid as the request code keeps each PendingIntent distinct. With one shared code,
		// FLAG_UPDATE_CURRENT would overwrite the extras of pending intents already handed to
		// earlier notifications.
		PendingIntent contentIntent = PendingIntent.getActivity(this, nid, open, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(this)
		.setSmallIcon(android.R.drawable.stat_notify_chat)
		.setContentTitle(getString(R.string.app_name))
		.setContentText(extras.getString("message"))
		.setAutoCancel(true)
		.setContentIntent(contentIntent)
		.build();
		mNotificationManager.notify(nid, notification);
	}
}
