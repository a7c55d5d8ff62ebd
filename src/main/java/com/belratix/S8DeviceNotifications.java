/*
 * Shows the app's notifications and keeps a record of them, for both local alarms and pushed
 * messages. scheduleNotification sets an AlarmManager broadcast that AlarmReceiver turns into a
 * PresentNotification call, and S8GcmListenerService calls PresentNotification for each pushed
 * message. PresentNotification adds an entry to the backlog and raises the stored total through
 * S8SharedPrefs, then sets the badge. It then shows either a standalone notification or one
 * grouped summary per category. The token methods hand the push token back to a named Unity object
 * from a pool thread. The static mProjectId and unityCallback are shared across instances and
 * threads.
 */
package com.belratix;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class S8DeviceNotifications
{
	private static final String TAG = "S8";

	/**
	 * Marks a notification that is shown on its own rather than grouped under a category.
	 */
	public static final int NOCATEGORY = -1;
	public static final String NOTIFICATION_TITLE_FIELD = "title";
	public static final String NOTIFICATION_MSG_FIELD = "message";
	public static final String NOTIFICATION_CATEGORY_FIELD = "category";
	public static final String NOTIFICATION_SUMMARY_FIELD = "summary";
	public static final String NOTIFICATION_ALERT_FIELD = "alert";

	/**
	 * Means every category at once; RemoveCategory also resets the total and the badge to 0 when
	 * it gets this value.
	 */
	private static final int ALLCATEGORIES = -2;

	// This pool is used to schedule background jobs and tasks
	private static final Executor executor = Executors.newCachedThreadPool();
	/**
	 * Last project id given to getNotificationTokenAsync; the token task reads it when it runs,
	 * and ProjectId returns it.
	 */
	private static String mProjectId;

	private Context mContext;
	/**
	 * String sent through CallbackToUnity after each presented notification; while it is null,
	 * nothing is sent.
	 */
	private static String unityCallback;

	public S8DeviceNotifications(Context context)
	{
		mContext = context;

		String launcher = S8BadgeWrapper.GetLauncherPackageName(context);
		Log.d(TAG, "Device Launcher: " + launcher);
	}

	/**
	 * Explicit intent aimed at AlarmReceiver. PendingIntent matching compares the action and the
	 * component but not the extras, so scheduling and cancelling must build the intent the same
	 * way for a cancel to find its alarm.
	 */
	@SuppressLint("InlinedApi")
	private Intent CreateLocalNotificationIntent()
	{
		// Set up notify action.
		Intent intent = new Intent(mContext.getPackageName() + ".notify");
		intent.setClass(mContext, AlarmReceiver.class);
		return intent;

	}

	/**
	 * The id is the PendingIntent request code. Scheduling again with the same id replaces the
	 * earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new extras.
	 */
	public void scheduleNotification(int id,
	        int delaySeconds,
	        String title,
	        byte[] messageBytes,
	        int category,
	        byte[] summaryBytes)
	{
		// Message and summary arrive as UTF-16LE bytes, while the title arrives as a String.
		String message = new String(messageBytes, Charset.forName("UTF-16LE"));
		String summary = new String(summaryBytes, Charset.forName("UTF-16LE"));
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		if (am == null)
		{
			Log.e(TAG, "---------------- Failed to get to get Alarm Service to schedule notification.");
			return;
		}

		Calendar calendar = Calendar.getInstance();
		// Example: a delay of 60 puts the trigger 60000 ms after the current wall-clock time.
		calendar.add(Calendar.SECOND, delaySeconds);
		long firstTime = calendar.getTimeInMillis();

		Intent alarmIntent = CreateLocalNotificationIntent();
		alarmIntent.putExtra(NOTIFICATION_TITLE_FIELD, title);
		alarmIntent.putExtra(NOTIFICATION_MSG_FIELD, message);
		alarmIntent.putExtra(NOTIFICATION_CATEGORY_FIELD, category);
		alarmIntent.putExtra(NOTIFICATION_SUMMARY_FIELD, summary);

		// Schedule an alarm that fires the local notification.
		am.set(AlarmManager.RTC_WAKEUP,
		        firstTime,
		        PendingIntent.getBroadcast(mContext,
		                id,
		                alarmIntent,
		                PendingIntent.FLAG_UPDATE_CURRENT));

	}

	/**
	 * Rebuilds the PendingIntent from the same id and intent, so AlarmManager can match it and
	 * drop the pending alarm. Notifications already shown are not touched.
	 */
	public void cancelNotification(int id)
	{
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		if (am == null)
		{
			Log.e(TAG, "---------------- Failed to get to get Alarm Service to cancel notification.");
			return;
		}

		Intent alarmIntent = CreateLocalNotificationIntent();
		am.cancel(PendingIntent.getBroadcast(mContext,
		        id,
		        alarmIntent,
		        PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public static String ProjectId()
	{
		return mProjectId;
	}

	/**
	 * On a null or empty token, or on an IOException, the callback receives an empty string
	 * instead of a token.
	 */
	public void getNotificationTokenAsync(String projectId, final String unityObjectName, final String unityCallBack)
	{
		// Check whether google play is installed
		if (!IsGooglePlayInstalled())
		{
			Log.d(TAG, "---------------- Google Play not installed. Skipping token");
		}

		mProjectId = projectId;

		// Move fetching notification token to a non-UI thread
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "---------------- Fetching token with project id: " + mProjectId);

				InstanceID instanceID = InstanceID.getInstance(mContext);
				try
				{
					String token = instanceID.getToken(mProjectId, "GCM", null);
					Log.d(TAG, "---------------- Successful: " + token);
					if (token != null && !token.isEmpty())
					{
						UnityPlayer.UnitySendMessage(unityObjectName, unityCallBack, token);
					}
					else
					{
						UnityPlayer.UnitySendMessage(unityObjectName, unityCallBack, "");
					}
				}
				catch (IOException e)
				{
					Log.d(TAG, "---------------- IOException thrown while fetching token:" + e.getMessage());
					UnityPlayer.UnitySendMessage(unityObjectName, unityCallBack, "");
				}
			}
		});
	}

	/**
	 * Deletes the instance ID and its tokens on the calling thread; an IOException is only logged.
	 */
	public void removeNotificationToken()
	{
		try
		{
			InstanceID instanceID = InstanceID.getInstance(mContext);
			// Remove the instance ID together with all of its tokens
			instanceID.deleteInstanceID();
		}
		catch (IOException e)
		{
			Log.d(TAG, "---------------- IOException thrown while removing token:" + e.getMessage());
		}
	}

	/**
	 * After clearing the shown notifications, the ALLCATEGORIES delete broadcast lets
	 * NotificationDeletedReceiver handle a dismissal of every category.
	 */
	public void cancelAllRemoteNotification()
	{
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
		notificationManager.cancelAll();
		mContext.sendBroadcast(createDeletedIntent(mContext, ALLCATEGORIES));
	}

	/**
	 * Walks the backlog from the end, so a removal never shifts entries that are still to be
	 * checked. Example: for categories [2, 5, 2] and category 2, index 2 and then index 0 are
	 * removed, and [5] is stored.
	 */
	public static void RemoveCategory(Context context, int category)
	{
		ArrayList<S8Notification> notifications =
		        S8SharedPrefs.GetNotificationBacklog(context);

		for (int i = notifications.size() - 1; i >= 0; i--)
		{
			if (category == ALLCATEGORIES || notifications.get(i).category == category)
			{
				notifications.remove(i);
			}
		}

		S8SharedPrefs.UpdateNotificationBacklog(context, notifications);

		if (category == ALLCATEGORIES)
		{
			S8SharedPrefs.UpdateTotalNotificationCount(context, 0);
			S8BadgeWrapper.SetBadgeCount(context, 0);
		}
	}

	/**
	 * Used both as each notification's delete intent and as the broadcast sent by
	 * cancelAllRemoteNotification.
	 */
	private static Intent createDeletedIntent(Context context, int category)
	{
		Intent intent = new Intent(context, NotificationDeletedReceiver.class);
		intent.putExtra(S8DeviceNotifications.NOTIFICATION_CATEGORY_FIELD, category);
		return intent;
	}

	/**
	 * If the app info can't be read, the method returns before anything is stored. If the
	 * NotificationManager is missing, it returns after the backlog, count and badge have already
	 * been updated.
	 */
	public static void PresentNotification(Context context, String title, String message, int nCategory, String summary)
	{
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

		// A result of 0 means the drawable is absent, so the app's own icon is used instead.
		int resource = context.getResources().getIdentifier("storm8_notification_icon", "drawable", context.getPackageName());
		if (resource == 0)
		{
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai;
			try
			{
				ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			}
			catch (final PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				return;
			}

			resource = ai.icon;
		}

		// Narrowing the millisecond clock to int keeps only its low 32 bits, so the id can be
		// negative. Categorized notifications replace this id further down.
		int nNotificationId = (int) System.currentTimeMillis();
		S8Notification notification = new S8Notification();
		notification.title = title;
		notification.message = message;
		notification.category = nCategory;
		// The returned list includes the new entry, which the category branch then filters.
		ArrayList<S8Notification> notifications =
		        S8SharedPrefs.AddNotificationLog(context, notification);

		// Update number of notifications
		int nNumberOfNotifications = S8SharedPrefs.GetTotalNotificationCount(context);
		++nNumberOfNotifications;
		S8SharedPrefs.UpdateTotalNotificationCount(context, nNumberOfNotifications);

		// Update badge count
		S8BadgeWrapper.SetBadgeCount(context, nNumberOfNotifications);

		// create the notification channel only for android version 8.0 or
		// greater
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager notMng = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notMng == null)
			{
				Log.e(TAG, "---------------- Failed to get to get Notification Manager to create NotificationChannel.");
				return;
			}

			// Looks the channel up first, so an existing channel is reused as it is and a new one
			// is created only on first use.
			NotificationChannel channel = notMng.getNotificationChannel("s8_notifications");
			if (channel == null)
			{
				channel = new NotificationChannel("s8_notifications", "Notifications", NotificationManager.IMPORTANCE_HIGH);
				channel.enableVibration(true);
				channel.setShowBadge(true);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
				        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());

				notMng.createNotificationChannel(channel);
			}
		}

		// Each uncategorized message gets its own time-based id, so such messages stack rather
		// than replace one another.
		if (notification.category == NOCATEGORY)
		{
			NotificationCompat.Builder notificationBuilder =
			        new NotificationCompat.Builder(context).setContentTitle(notification.title)
			                .setSmallIcon(resource)
			                .setContentText(notification.message)
			                .setContentIntent(PendingIntent.getActivity(context, nNotificationId, intent, 0))
			                .setAutoCancel(true)
			                .setDeleteIntent(PendingIntent.getBroadcast(context,
			                        nNotificationId,
			                        createDeletedIntent(context, notification.category),
			                        PendingIntent.FLAG_CANCEL_CURRENT))
			                .setGroupSummary(false).setChannelId("s8_notifications")
			                .setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH);

			// Exceptions from building or posting are printed and swallowed, so the callback below
			// still runs.
			try
			{
				notificationManager.notify(nNotificationId, notificationBuilder.build());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// Iterate over all our notifications and filter them by category
			ArrayList<S8Notification> filteredNotifications = new ArrayList<S8Notification>();
			// Keeps the backlog's oldest-first order, limited to nCategory and including the entry
			// just added.
			for (int i = 0; i < notifications.size(); i++)
			{
				S8Notification stored = notifications.get(i);
				if (stored.category == nCategory)
				{
					filteredNotifications.add(stored);
				}
			}

			// Assign notification group
			String groupKey = "category_" + nCategory;

			// Set notification id
			nNotificationId = 1000 + nCategory;

			// Each category posts under 1000 plus its number, so category 3 always uses id 1003
			// and each new message replaces the old one. With two or more stored messages, the
			// text shows the summary when one is given.
			NotificationCompat.Builder notificationBuilder =
			        new NotificationCompat.Builder(context).setContentTitle(notification.title)
			                // Show the summary, if any, when the category holds several messages
			                .setContentText(filteredNotifications.size() > 1 ? (summary == null || summary.isEmpty() ? notification.message : summary) : notification.message)
			                .setSmallIcon(resource)
			                .setAutoCancel(true)
			                .setGroup(groupKey)
			                .setDeleteIntent(PendingIntent.getBroadcast(context,
			                        nNotificationId,
			                        createDeletedIntent(context, notification.category),
			                        PendingIntent.FLAG_CANCEL_CURRENT))
			                .setGroupSummary(true).setChannelId("s8_notifications")
			                .setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH);

			// Expanded inbox style listing the category's messages, newest first
			NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
			// Example: stored messages A, B, C are listed as C, B, A.
			for (int i = filteredNotifications.size() - 1; i >= 0; i--)
			{
				style.addLine(filteredNotifications.get(i).message);
			}

			notificationBuilder.setStyle(style);

			PendingIntent contentIntent =
			        PendingIntent.getActivity(context, nNotificationId, intent, 0);
			notificationBuilder.setContentIntent(contentIntent);
			try
			{
				notificationManager.notify(nNotificationId, notificationBuilder.build());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// The same stored string is sent after every notification.
		if (unityCallback != null)
		{
			CallbackToUnity(unityCallback);
		}
	}

	public static void SetUnityCallback(String callback)
	{
		unityCallback = callback;
	}

	/**
	 * An UnsatisfiedLinkError from the native send is logged rather than thrown to the caller.
	 */
	public static void CallbackToUnity(String data)
	{

		try
		{
			UnityPlayer.UnitySendMessage("DeviceEventReceiver", "OnHandleAndroidEvent", data);
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "---------- UnitySendMessage failed" + e.getMessage());
		}
	}

	/**
	 * True only when the store package exists and its label is not null and not "Market"; a
	 * missing package gives false.
	 */
	private boolean IsGooglePlayInstalled()
	{
		PackageManager pm = mContext.getPackageManager();
		try
		{
			PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
			String label = (String) info.applicationInfo.loadLabel(pm);
			return (label != null && !label.equals("Market"));
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return false;
	}
}
