package com.belratix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import me.leolin.shortcutbadger.ShortcutBadger;

public class S8BadgeWrapper
{
	/**
	 * The package of the home-screen app, or null where none resolves.
	 */
	public static String GetLauncherPackageName(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo == null || resolveInfo.activityInfo == null)
		{
			return null;
		}
		return resolveInfo.activityInfo.packageName;
	}

	/**
	 * Hands the count to the launcher's badge protocol; a launcher without one ignores it.
	 */
	public static void SetBadgeCount(Context context, int count)
	{
		ShortcutBadger.applyCount(context, count);
	}
}
