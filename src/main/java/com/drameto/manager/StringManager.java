/*
 * Small static helpers: time formatting handed to TimeUtil, removal of tabs and line breaks, and
 * regex checks for blank text, mobile numbers and email addresses.
 */
package com.drameto.manager;

import com.drameto.tools.TimeUtil;

import java.util.regex.Pattern;

/**
 * 字符串处理
 */
public class StringManager
{
	public static String getTime(long time)
	{
		return TimeUtil.getTime(time);
	}

	/**
	 * Removes tabs, carriage returns and line feeds; spaces stay.
	 */
	public static String replaceBlank(String str)
	{
		return Pattern.compile("\t|\r|\n").matcher(str).replaceAll("");
	}

	public static boolean isEmpty(String str)
	{
		// Whitespace-only text counts as empty, e.g. "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	// 手机号码：1开头的11位数字
	public static boolean isMobileNO(String mobiles)
	{
		return Pattern.matches("^1\\d{10}$", mobiles);
	}

	public static boolean checkEmail(String email)
	{
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}
