/*
 * Converts dp to pixels with the display density, rounding: 10dp at density 1.5 gives 15.
 */
package com.drameto.tools;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp 转为 px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
