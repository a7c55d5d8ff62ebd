package com.belratix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the delete intent of a shown notification, and the clear-all broadcast of
 * S8DeviceNotifications.cancelAllRemoteNotification, and drops that category from the backlog.
 */
public class NotificationDeletedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int category = intent.getIntExtra(S8DeviceNotifications.NOTIFICATION_CATEGORY_FIELD, S8DeviceNotifications.NOCATEGORY);
		S8DeviceNotifications.RemoveCategory(context, category);
	}
}
