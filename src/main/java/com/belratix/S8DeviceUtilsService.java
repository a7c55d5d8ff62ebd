/*
 * Runs as a started, unbound service that passes low-memory signals to the game. StartService
 * records the target object name and then starts the service. onCreate registers callbacks that
 * forward only TRIM_MEMORY_RUNNING_LOW, to that object's OnApplicationDidReceiveMemoryWarning.
 */
package com.belratix;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.unity3d.player.UnityPlayer;

public class S8DeviceUtilsService extends Service
{
	private static String _targetObjectName;

	@Override
	public void onCreate()
	{
		this.registerComponentCallbacks(new ComponentCallbacks2()
		{
			@Override
			public void onLowMemory()
			{
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig)
			{
			}

			@Override
			public void onTrimMemory(int level)
			{
				if (level == TRIM_MEMORY_RUNNING_LOW)
				{
					try
					{
						// Sends the level as a string; a link error from the native call is
						// ignored.
						UnityPlayer.UnitySendMessage(_targetObjectName, "OnApplicationDidReceiveMemoryWarning", String.valueOf(level));
					}
					catch (UnsatisfiedLinkError e) { }
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public static void StartService(Activity activity, String _targetObjectName)
	{
		S8DeviceUtilsService._targetObjectName = _targetObjectName;
		activity.startService(new Intent(activity, S8DeviceUtilsService.class));
	}
}
