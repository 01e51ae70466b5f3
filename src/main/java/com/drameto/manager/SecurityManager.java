/*
 * Wraps the JDK MD5 digest. The checked exceptions for the algorithm and charset are rethrown
 * unchecked, since both are required on every Java platform.
 */
package com.drameto.manager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密
 */
public class SecurityManager
{
	/**
	 * MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String getMD5HashText(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
			{
				// b & 0xff turns each signed byte into 0..255, and %02x pads it to two digits: -1
				// gives "ff", 10 gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}
}
