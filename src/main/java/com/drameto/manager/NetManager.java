/*
 * Checks connectivity through the system ConnectivityManager. The Handler overload also reports an
 * offline state by message, so the handler's owner can react to it.
 */
package com.drameto.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.drameto.soap.SoapConstants;

/**
 * 网络状态
 */
public class NetManager
{
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * When offline, the handler also gets NO_NET (1000).
	 */
	public static boolean isNetworkConnected(Handler handler, Context context)
	{
		boolean connected = isNetworkConnected(context);
		if (!connected)
		{
			handler.sendEmptyMessage(SoapConstants.NO_NET);
		}
		return connected;
	}
}
