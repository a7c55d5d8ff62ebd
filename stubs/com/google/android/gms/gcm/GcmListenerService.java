// Stand-in for Google's push delivery (play-services-gcm is not served): a push arrives as the
// intent that starts the service, its "from" extra naming the sender.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
	public abstract void onMessageReceived(String from, Bundle data);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			onMessageReceived(intent.getStringExtra("from"), extras != null ? extras : new Bundle());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
