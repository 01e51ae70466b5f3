/*
 * Holds two shared static strings and a helper that colours part of a text.
 */
package com.drameto.config;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class AppTools {
	
	public static String version;// 当前应用的版本号;
	  
	 public static String TGA="HttpE";
	
	 /**
	  * Colours characters from start up to but not including end. For "Total: 42", start 7 and end
	  * 9 colour only "42". The exclusive flags keep text inserted later at either edge uncoloured.
	  */
	 public static SpannableStringBuilder fontColor(String content, int color,
				int start, int end) {
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
			builder.setSpan(colorSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return builder;
		}
	
}
