// Stand-in for the advertising-ID service of Google Play services, which no machine here has: one
// ID for the device, with ad tracking not limited. Like the real client it refuses the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient
{
	private static final String deviceId = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		}
		return new Info(deviceId, false);
	}

	public static final class Info
	{
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking)
		{
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId()
		{
			return id;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return limitAdTracking;
		}
	}
}
