// Stand-in for Unity's player: the engine's bridge to the game's C# scripts. The engine is not part
// of this project; this logs each message, so a run shows what the game receives.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static final String TAG = "Unity";

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i(TAG, gameObject + " " + method + " " + message);
	}
}
