/*
 * Receives the broadcast that scheduleNotification sets with AlarmManager, reads back the title,
 * message, category and summary extras it stored, and passes them to PresentNotification to be
 * shown. A broadcast with no extras is logged and dropped.
 */
package com.belratix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{
	private static final String TAG = "S8";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if (bundle == null)
		{
			Log.e(TAG, "---------------- Failed to get to get local notification information.");
			return;
		}

		String title = bundle.getString(S8DeviceNotifications.NOTIFICATION_TITLE_FIELD);
		String message = bundle.getString(S8DeviceNotifications.NOTIFICATION_MSG_FIELD);
		// getInt gives 0 when the category extra is absent.
		int category = bundle.getInt(S8DeviceNotifications.NOTIFICATION_CATEGORY_FIELD);
		String summary = bundle.getString(S8DeviceNotifications.NOTIFICATION_SUMMARY_FIELD);

		S8DeviceNotifications.PresentNotification(context, title, message, category, summary);
	}
}
