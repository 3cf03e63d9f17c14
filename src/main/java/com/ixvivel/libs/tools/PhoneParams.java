/*
 * Singleton that copies the screen width and height in pixels from the display metrics on first
 * use; later calls return those same values even if the display changes, such as after rotation.
 */
package com.ixvivel.libs.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 手机屏幕参数
 */
public class PhoneParams {

	private static PhoneParams instance;

	/** 屏幕宽度(px) */
	public int screenWidth;
	/** 屏幕高度(px) */
	public int screenHeight;

	private PhoneParams(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static PhoneParams getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneParams(context);
		}
		return instance;
	}
}
