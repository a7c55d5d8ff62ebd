/*
 * Records the wall-clock time at which the game's activity is created, before the Unity activity's
 * own creation runs.
 */
package com.belratix;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main activity.
 */
public class S8UnityPlayerActivity extends UnityPlayerActivity
{
	public long appLaunchTimestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		appLaunchTimestamp = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
	}
}
