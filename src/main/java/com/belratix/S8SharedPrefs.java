/*
 * Stores notification state in one private preferences file: an int total under one key, and under
 * another the backlog of S8Notification entries as an ObjectSerializer string.
 * S8DeviceNotifications reads and rewrites both when it shows notifications and removes
 * categories. Writes use apply, which updates the preferences in memory at once and saves them to
 * disk in the background.
 */
package com.belratix;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

public class S8SharedPrefs
{
	private static final String SHARED_PREF_NAME = "S8SharedPreferences";
	private static final String SHARED_PREF_KEY_TOTAL_NOTES = "S8TotalNotes";
	private static final String SHARED_PREF_KEY_BACKLOG = "S8NoteBacklog";

	private static SharedPreferences GetS8SharedPrefs(Context context)
	{
		return context.getSharedPreferences(
		        SHARED_PREF_NAME,
		        Context.MODE_PRIVATE);
	}

	public static void UpdateTotalNotificationCount(Context context, int nNumNotes)
	{
		SharedPreferences sharedPref = S8SharedPrefs.GetS8SharedPrefs(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(S8SharedPrefs.SHARED_PREF_KEY_TOTAL_NOTES, nNumNotes);
		editor.apply();
	}

	public static int GetTotalNotificationCount(Context context)
	{
		SharedPreferences sharedPref = S8SharedPrefs.GetS8SharedPrefs(context);
		// A missing key reads as 0.
		return sharedPref.getInt(SHARED_PREF_KEY_TOTAL_NOTES, 0);
	}

	/**
	 * Reads the stored list, appends the entry and saves the whole list back. If serialization
	 * fails, the old stored value stays, but the returned list still holds the new entry.
	 */
	public static ArrayList<S8Notification> AddNotificationLog(Context context, S8Notification notification)
	{
		ArrayList<S8Notification> backlog = GetNotificationBacklog(context);

		backlog.add(notification);

		SharedPreferences sharedPref = S8SharedPrefs.GetS8SharedPrefs(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		try
		{
			editor.putString(SHARED_PREF_KEY_BACKLOG, ObjectSerializer.serialize(backlog));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		editor.apply();

		return backlog;
	}

	public static void UpdateNotificationBacklog(Context context, ArrayList<S8Notification> notifications)
	{
		SharedPreferences sharedPref = S8SharedPrefs.GetS8SharedPrefs(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		try
		{
			editor.putString(SHARED_PREF_KEY_BACKLOG, ObjectSerializer.serialize(notifications));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		editor.apply();
	}

	public static ArrayList<S8Notification> GetNotificationBacklog(Context context)
	{
		SharedPreferences sharedPref = S8SharedPrefs.GetS8SharedPrefs(context);
		try
		{
			// The default is a serialized empty list, so a first read takes the same deserialize
			// path and yields an empty list.
			String serializedData = sharedPref.getString(SHARED_PREF_KEY_BACKLOG, ObjectSerializer.serialize(new ArrayList<S8Notification>()));
			Object deserializedData = ObjectSerializer.deserialize(serializedData);

			// Null data, a cast failure or an IOException all fall through to a new empty list.
			if (deserializedData != null)
			{
				return (ArrayList) deserializedData;
			}
		}
		catch (ClassCastException | IOException e)
		{
			e.printStackTrace();
		}

		return new ArrayList<S8Notification>();
	}
}
