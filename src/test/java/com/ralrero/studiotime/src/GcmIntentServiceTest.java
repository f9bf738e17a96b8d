/*
 * Tests the path from a push message into the app. deliver runs GcmIntentService on a message
 * carrying typ, an id under a given key and a text, checks the posted notification's text, and
 * returns the Intent that tapping the notification would start. Handing that Intent to the running
 * activity checks which page script runs when the user is logged in; starting a new activity with
 * it checks the login prompt.
 */
package com.ralrero.studiotime.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralrero.studiotime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class GcmIntentServiceTest extends StudioTimeHarness {

	// GCM's delivery; returns the intent that tapping the posted notification starts
	private Intent deliver(String key, String id) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("typ", "1").putExtra(key, id).putExtra("message", "Neuer Termin");
		Robolectric.buildIntentService(GcmIntentService.class, message).create().handleIntent();
		Notification notification = notifications().getAllNotifications().get(0);
		assertEquals("Neuer Termin", notification.extras.getString(Notification.EXTRA_TEXT));
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void tappedMessageOpensTheAppointmentWhenLoggedIn() {
		content().setLoggedin(1);
		// The key terminid with id 17 becomes openTermin(17) in the content page.
		controller.newIntent(deliver("terminid", "17"));
		assertEquals("javascript:openTermin(17);", lastUrl(StudioTimeContentFrame.myWebView));
		// Opening the message also clears its notification.
		assertEquals(0, notifications().size());

		// The same kind of message keyed by kundenid opens that customer instead.
		controller.newIntent(deliver("kundenid", "42"));
		assertEquals("javascript:fc_gotoKunde(42);", lastUrl(StudioTimeContentFrame.myWebView));
	}

	@Test
	public void tappedMessageAsksToLogInFirst() {
		Intent tap = deliver("terminid", "17");
		assertEquals(StudioTimeActivity.class.getName(), tap.getComponent().getClassName());
		GcmIntentService.mNotificationManager = null; // the tap starts the app in a new process
		Robolectric.buildActivity(StudioTimeActivity.class, tap).setup();
		// Logged out, so the tap only prompts the user to log in first.
		assertEquals(activity.getString(R.string.ersteinloggen), ShadowToast.getTextOfLatestToast());
		// The notification is removed even though nothing opens.
		assertTrue(notifications().getAllNotifications().isEmpty());
	}
}
