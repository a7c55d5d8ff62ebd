/*
 * Runs the plug-in end to end on a Robolectric device and prints what happens instead of asserting
 * it. It launches the game's activity and requests a push token. It schedules two notifications,
 * cancels one, fires each remaining alarm and prints what is shown. It then clears everything,
 * prints device facts, opens the settings page and starts the memory-monitoring service. The
 * output is meant to be read by eye.
 */
package com.belratix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/**
 * Plays the host's part: Android starts the game's activity, then the plug-in is called as the
 * game's C# scripts call it. Not a test; run it with `mvn test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out; // what the plug-in logs, the Unity messages among it
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() creates, starts and resumes the activity, so appLaunchTimestamp is set before
		// the utilities read it later.
		S8UnityPlayerActivity activity = Robolectric.buildActivity(S8UnityPlayerActivity.class, launch).setup().get();

		S8DeviceNotifications notifications = new S8DeviceNotifications(activity);
		// After this, each presented notification sends this name to Unity's DeviceEventReceiver.
		S8DeviceNotifications.SetUnityCallback("NotificationsChanged");
		notifications.getNotificationTokenAsync("123456789", "PushManager", "OnTokenReceived");
		// Id 1 fires in 30 seconds in category 2. The message goes over as UTF-16LE bytes, and the
		// last argument is the summary shown once the category groups several entries.
		notifications.scheduleNotification(1, 30, "Bingo", "Your free card is ready".getBytes(StandardCharsets.UTF_16LE), 2,
		        "New cards are waiting".getBytes(StandardCharsets.UTF_16LE));
		// Id 2 is scheduled only to be cancelled on the next line, which leaves one alarm set.
		notifications.scheduleNotification(2, 60, "Bingo", "Come back".getBytes(StandardCharsets.UTF_16LE), -1, new byte[0]);
		notifications.cancelNotification(2);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			System.out.println("Alarm set for " + alarm.getTriggerAtMs() + ": " + shadowOf(alarm.operation).getSavedIntent());
			// Sending the saved PendingIntent delivers its broadcast now instead of at its trigger
			// time.
			alarm.operation.send(); // the device fires it when it is due
		}
		// Idling the main looper lets the queued broadcast reach its receiver, so the notification
		// exists before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification shown : shadowOf(manager).getAllNotifications())
		{
			System.out.println("Shown: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		notifications.cancelAllRemoteNotification();
		// The clear-all is a broadcast too, so the looper must be idled before the count is taken.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Shown after clearing: " + shadowOf(manager).size() + ", project id " + S8DeviceNotifications.ProjectId());

		final S8DeviceUtils utils = new S8DeviceUtils(activity);
		System.out.println("ASID " + utils.getASID() + ", locale " + utils.getLocaleCode() + ", language " + utils.getLanguageCode()
		        + ", OS " + utils.getOSVersion() + ", data path " + utils.getFallbackDataPath() + ", launched at " + utils.getAppLaunchTimestamp());
		// On the main thread getAdvertisingId gives an empty string, so the call runs on a worker
		// that is joined before going on.
		Thread worker = new Thread(() -> System.out.println("Advertising ID " + utils.getAdvertisingId() + ", limited " + utils.isLimitAdTrackingEnabled()));
		worker.start();
		worker.join();
		utils.OpenDeviceSettings();
		// OpenDeviceSettings starts the activity for a result, so it is recorded here and not as a
		// plain start.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		System.out.println("Started for a result: " + settings.getAction() + " " + settings.getDataString());

		S8DeviceUtilsService.StartService(activity, "MemoryMonitor");
		// Robolectric only records the start request, so the service is built from that intent.
		// Once created, it forwards a low-memory trim to the object named "MemoryMonitor".
		Robolectric.buildService(S8DeviceUtilsService.class, shadowOf(app).getNextStartedService()).create();
		app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW); // the device runs low on memory
	}
}
