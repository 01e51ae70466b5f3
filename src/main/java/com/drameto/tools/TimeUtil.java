/*
 * Formats epoch milliseconds with a new SimpleDateFormat on each call, so no formatter is shared
 * between threads.
 */
package com.drameto.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm:ss（设备默认时区）
	 */
	public static String getTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(time));
	}
}
