/*
 * Checks S8GcmListenerService. Each push is an intent carrying from, alert and category extras,
 * delivered once through onStartCommand. The tests read back the notification shown and the stored
 * backlog.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class S8GcmListenerServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private void receivePush(String alert, String category)
	{
		// The listener service here passes every extra as the data bundle and takes "from" as the
		// sender.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
		        .putExtra("from", "4711")
		        .putExtra("alert", alert)
		        .putExtra("category", category);
		// create() followed by startCommand() delivers the push exactly once.
		Robolectric.buildService(S8GcmListenerService.class, push).create().startCommand(0, 1);
	}

	private NotificationManager notificationManager()
	{
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushIsShownUnderTheAppLabelInItsCategory()
	{
		receivePush("Your clue is ready", "5");

		// Category "5" is expected under notification id 1005.
		Notification shown = shadowOf(notificationManager()).getNotification(1005);
		// A push supplies no title, so the notification is titled with the app's label.
		assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your clue is ready", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@Test
	public void emptyOrNonNumericCategoryIsShownAlone()
	{
		// Neither an empty category nor "bingo" parses as a number, so both are stored with no
		// category.
		receivePush("one", "");
		receivePush("two", "bingo");

		assertEquals(S8DeviceNotifications.NOCATEGORY, S8SharedPrefs.GetNotificationBacklog(app).get(0).category);
		assertEquals(S8DeviceNotifications.NOCATEGORY, S8SharedPrefs.GetNotificationBacklog(app).get(1).category);
		for (Notification shown : shadowOf(notificationManager()).getAllNotifications())
		{
			// Uncategorised notifications belong to no group.
			assertEquals(null, shown.getGroup());
		}
	}
}
