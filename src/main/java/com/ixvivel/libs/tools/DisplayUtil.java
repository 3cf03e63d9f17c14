/*
 * Converts dp and sp to pixels with the given Context's display metrics, and reports the screen
 * width in pixels.
 */
package com.ixvivel.libs.tools;

import android.content.Context;

/**
 * 屏幕尺寸、单位换算工具类
 */
public class DisplayUtil {

	/**
	 * dip 转 px
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. At density
		// 1.5, 3 dp gives 4.5 + 0.5 = 5, and 10 dp gives 15.5, which the cast cuts to 15.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * sp 转 px
	 */
	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font size setting, so sp results grow with it.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
