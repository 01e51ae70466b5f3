package com.drameto.tools;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
	
	/**
	 * 获取当前系统日期(格式:yyyy-MM-dd HH:mm:ss)
	 * @return
	 */
	public static String getDateTime() {
		Date myDate = new Date();
		// A new SimpleDateFormat is built on each call because instances are not thread-safe; it
		// uses the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(myDate);
	}
	
	/**
	 * 获取屏幕宽度   
	 * 
	 * @param cx
	 * @return int(px)
	 */
	public static int getScreenwidth(Context cx) {
		// The resources' metrics reflect the current configuration, so the result changes on
		// rotation.
		DisplayMetrics dMetrics = cx.getResources().getDisplayMetrics();
		return dMetrics.widthPixels;
	}
	
	/**
	 * 获取屏幕高度
	 * 
	 * @param cx
	 * @return int(px)
	 */
	public static int getScreenHeight(Context cx){
		DisplayMetrics dMetrics = cx.getResources().getDisplayMetrics();
		return dMetrics.heightPixels;
	}
	
}
