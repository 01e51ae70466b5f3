/*
 * Shows short or given-length toasts; the resource-id overload resolves the string first and then
 * uses the short duration.
 */
package com.drameto.manager;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastManager
{
	public static void show(Context context, String text)
	{
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String text, int duration)
	{
		Toast.makeText(context, text, duration).show();
	}

	public static void show(Context context, int resId)
	{
		show(context, context.getString(resId));
	}
}
