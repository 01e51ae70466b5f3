package com.drameto.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceManager
{
	private static final String PREFS = "device";
	private static final String UUID_KEY = "uuid";

	/**
	 * The id is made on the first call and kept in the app's own preferences, so every later call
	 * returns the same one until the app's data is cleared.
	 */
	public static String getMyUUID(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uuid = preferences.getString(UUID_KEY, null);
		if (uuid == null)
		{
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString(UUID_KEY, uuid).commit();
		}
		return uuid;
	}
}
