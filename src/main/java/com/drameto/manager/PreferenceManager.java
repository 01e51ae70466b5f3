/*
 * Reads and writes longs and strings in one private preferences file of the app, and every setter
 * commits at once.
 */
package com.drameto.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用自己的小型配置存储（不是 android.preference.PreferenceManager）
 */
public class PreferenceManager
{
	private static final String PREFS = "drameto";

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setLong(Context context, String key, long value)
	{
		// commit writes synchronously and blocks the calling thread; its boolean result is not
		// checked.
		getPreferences(context).edit().putLong(key, value).commit();
	}

	// 未保存时为0
	public static long getLong(Context context, String key)
	{
		return getPreferences(context).getLong(key, 0);
	}

	public static void setString(Context context, String key, String value)
	{
		getPreferences(context).edit().putString(key, value).commit();
	}
}
