/*
 * Checks the notification plug-in under Robolectric. Scheduling sets an alarm whose broadcast
 * posts a notification, and cancelling removes one alarm by id. Push tokens are sent to Unity, and
 * presented notifications are grouped by category. Dismissing or clearing trims the stored backlog
 * and its total count, and the badge count is broadcast to the home launcher. Unity messages are
 * read back from the lines that UnityPlayer logs under tag Unity.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class S8DeviceNotificationsTest
{
	private static final int NONE = S8DeviceNotifications.NOCATEGORY;

	private Application app;
	private NotificationManager notificationManager;
	private S8DeviceNotifications notifications;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = new S8DeviceNotifications(app);
		// The callback is set through a static method, so it is reset before each test; a test
		// that sets it does not affect the next.
		S8DeviceNotifications.SetUnityCallback(null);
	}

	/**
	 * scheduleNotification takes its message as UTF-16LE bytes, so tests encode their text this
	 * way.
	 */
	static byte[] utf16(String text)
	{
		return text.getBytes(StandardCharsets.UTF_16LE);
	}

	/** Waits for the message that the Unity stand-in logs for gameObject and method. */
	static String awaitUnityMessage(String gameObject, String method, int index) throws InterruptedException
	{
		// Matches UnityPlayer's log format "object method message". Index selects the nth match,
		// so index 1 waits for the second OnToken.
		String prefix = gameObject + " " + method + " ";
		// Polls up to 500 times 10 ms apart, about five seconds, because the message may be logged
		// from another thread after the call returns.
		for (int tries = 0; tries < 500; tries++)
		{
			// Rebuilt from the whole log on every try, so the index always counts from the first
			// matching message.
			List<String> messages = new ArrayList<>();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			{
				if (item.msg.startsWith(prefix))
				{
					messages.add(item.msg.substring(prefix.length()));
				}
			}
			if (messages.size() > index)
			{
				return messages.get(index);
			}
			Thread.sleep(10);
		}
		throw new AssertionError("Unity got no " + method);
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static String text(Notification notification, String key)
	{
		// String.valueOf turns a styled or null CharSequence into a plain String that assertEquals
		// can compare.
		return String.valueOf(notification.extras.getCharSequence(key));
	}

	private List<Integer> backlogCategories()
	{
		List<Integer> categories = new ArrayList<>();
		for (S8Notification stored : S8SharedPrefs.GetNotificationBacklog(app))
		{
			categories.add(stored.category);
		}
		return categories;
	}

	@Test
	public void scheduledNotificationFiresAndShowsTitleAndUtf16Message() throws Exception
	{
		long before = System.currentTimeMillis();
		notifications.scheduleNotification(7, 60, "Clue", utf16("H\u00e9llo \u263a"), NONE, utf16(""));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger must fall 60 s after the call, between before+60000 and now+60000, which
		// allows for time spent scheduling.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

		alarm.operation.send();
		// The alarm's broadcast is only delivered when the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Clue", text(shown.get(0), Notification.EXTRA_TITLE));
		// Accented and symbol characters must survive the UTF-16LE round trip unchanged.
		assertEquals("H\u00e9llo \u263a", text(shown.get(0), Notification.EXTRA_TEXT));
	}

	@Test
	public void cancelRemovesOnlyThatIdsAlarm()
	{
		notifications.scheduleNotification(1, 60, "a", utf16("a"), NONE, utf16(""));
		notifications.scheduleNotification(2, 90, "b", utf16("b"), NONE, utf16(""));

		notifications.cancelNotification(1);

		List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
		assertEquals(1, left.size());
		// The remaining alarm is identified by the title extra saved in its PendingIntent's
		// intent.
		assertEquals("b", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra(S8DeviceNotifications.NOTIFICATION_TITLE_FIELD));
	}

	@Test
	public void alarmWithoutExtrasShowsNothing()
	{
		// An intent with no extras must post nothing and leave the backlog empty.
		new AlarmReceiver().onReceive(app, new Intent());

		assertEquals(0, shadowOf(notificationManager).size());
		assertTrue(S8SharedPrefs.GetNotificationBacklog(app).isEmpty());
	}

	@Test
	public void tokenGoesToUnityAndChangesOnceRemoved() throws Exception
	{
		notifications.getNotificationTokenAsync("4711", "Game", "OnToken");
		String first = awaitUnityMessage("Game", "OnToken", 0);
		// ProjectId reports the sender id from the last token request.
		assertEquals("4711", S8DeviceNotifications.ProjectId());

		// Removing the token drops the instance ID, so the next request must yield a different
		// non-empty token.
		notifications.removeNotificationToken();
		notifications.getNotificationTokenAsync("4711", "Game", "OnToken");
		String second = awaitUnityMessage("Game", "OnToken", 1);

		assertTrue(!first.isEmpty() && !second.isEmpty());
		assertNotEquals(first, second);
	}

	@Test
	public void tokenFailureGivesUnityAnEmptyString() throws Exception
	{
		// An empty sender id makes the token request fail, and Unity then receives an empty
		// string.
		notifications.getNotificationTokenAsync("", "Game", "OnToken");

		assertEquals("", awaitUnityMessage("Game", "OnToken", 0));
	}

	@Test
	public void presentedNotificationIsRecordedCountedShownAndReported() throws Exception
	{
		S8DeviceNotifications.SetUnityCallback("refresh");

		S8DeviceNotifications.PresentNotification(app, "Clue", "first", 3, "two clues");

		// Category 3 is expected under notification id 1003.
		Notification shown = shadowOf(notificationManager).getNotification(1003);
		assertEquals("s8_notifications", shown.getChannelId());
		assertEquals(app.getResources().getIdentifier("storm8_notification_icon", "drawable", app.getPackageName()), shown.getSmallIcon().getResId());
		assertEquals(Arrays.asList(3), backlogCategories());
		assertEquals(1, S8SharedPrefs.GetTotalNotificationCount(app));
		// Presenting a notification sends the callback name to
		// DeviceEventReceiver.OnHandleAndroidEvent.
		assertEquals("refresh", awaitUnityMessage("DeviceEventReceiver", "OnHandleAndroidEvent", 0));
	}

	@Test
	public void categoryIsGroupedUnderOneNotificationNewestFirst()
	{
		S8DeviceNotifications.PresentNotification(app, "Clue", "first", 3, "two clues");
		// A category holding a single entry shows that entry's own text, not the summary.
		assertEquals("first", text(shadowOf(notificationManager).getNotification(1003), Notification.EXTRA_TEXT));

		S8DeviceNotifications.PresentNotification(app, "Clue", "second", 3, "two clues");
		S8DeviceNotifications.PresentNotification(app, "Clue", "alone", NONE, "");
		S8DeviceNotifications.PresentNotification(app, "Clue", "other", 4, "");
		S8DeviceNotifications.PresentNotification(app, "Clue", "other again", 4, "");

		// Five presentations in categories 3, 3, none, 4 and 4 leave three notifications: the two
		// categories and the single uncategorised one.
		assertEquals(3, shadowOf(notificationManager).size());
		Notification grouped = shadowOf(notificationManager).getNotification(1003);
		assertEquals("two clues", text(grouped, Notification.EXTRA_TEXT));
		// Once grouped, the notification shows the summary text and lists the lines newest first.
		assertEquals("[second, first]", Arrays.toString(grouped.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
		// With an empty summary, category 4 shows its newest message.
		assertEquals("other again", text(shadowOf(notificationManager).getNotification(1004), Notification.EXTRA_TEXT));
		// The total counts every presentation, five here, not the three notifications left on
		// screen.
		assertEquals(5, S8SharedPrefs.GetTotalNotificationCount(app));
	}

	@Test
	public void dismissingDropsOnlyThatCategory() throws Exception
	{
		S8DeviceNotifications.PresentNotification(app, "Clue", "a", 3, "");
		S8DeviceNotifications.PresentNotification(app, "Clue", "b", 4, "");

		// Firing category 3's delete intent reaches NotificationDeletedReceiver once the looper
		// idles.
		shadowOf(notificationManager).getNotification(1003).deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(4), backlogCategories());
		// Only category 4 is left in the backlog, but the total stays at 2; dismissing does not
		// lower the count.
		assertEquals(2, S8SharedPrefs.GetTotalNotificationCount(app));
	}

	@Test
	public void clearingAllEmptiesBacklogAndCount()
	{
		S8DeviceNotifications.PresentNotification(app, "Clue", "a", 3, "");
		S8DeviceNotifications.PresentNotification(app, "Clue", "b", NONE, "");

		notifications.cancelAllRemoteNotification();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, shadowOf(notificationManager).size());
		assertTrue(S8SharedPrefs.GetNotificationBacklog(app).isEmpty());
		// Clear-all must empty the screen, the backlog and the total count alike.
		assertEquals(0, S8SharedPrefs.GetTotalNotificationCount(app));
	}

	@Test
	public void badgeCountGoesToTheLauncher()
	{
		// No home activity is registered yet, so no launcher resolves and the result is null.
		assertNull(S8BadgeWrapper.GetLauncherPackageName(app));

		// Registers a launcher app with a default home activity and a receiver for
		// BADGE_COUNT_UPDATE, which the badge broadcast is expected to target.
		ComponentName home = new ComponentName("org.example.launcher", "org.example.launcher.Home");
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
		homeFilter.addCategory(Intent.CATEGORY_HOME);
		homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
		ComponentName badge = new ComponentName("org.example.launcher", "org.example.launcher.Badge");
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = badge.getPackageName();
		receiver.name = badge.getClassName();
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badge, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

		new S8DeviceNotifications(app);
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("S8");
		// Constructing S8DeviceNotifications logs the resolved launcher package under tag S8.
		assertEquals("Device Launcher: org.example.launcher", logged.get(logged.size() - 1).msg);

		S8BadgeWrapper.SetBadgeCount(app, 4);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("org.example.launcher", last.getPackage());
		// The badge broadcast must be addressed to the launcher's package and carry the count in
		// badge_count.
		assertEquals(4, last.getIntExtra("badge_count", -1));
	}
}
