/*
 * Gallery subclass that turns every fling into a single step, so each swipe moves at most one item
 * regardless of speed.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 查看大图用的Gallery：一次滑动只翻一张图
 */
@SuppressWarnings("deprecation")
public class ImageBigGallery extends Gallery {

	public ImageBigGallery(Context context) {
		super(context);
	}

	public ImageBigGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageBigGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 按方向翻到上一张或下一张，不按速度连续滑过多张
		if (e1 != null && e2 != null && e2.getX() > e1.getX()) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}
}
