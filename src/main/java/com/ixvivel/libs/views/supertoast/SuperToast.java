/*
 * Shows a toast-like message by adding its own inflated view straight to the WindowManager and
 * removing it after a delay posted on the main looper. Setters shape the view and the window
 * params; they take effect on the next show(). show() adds the view, records the toast in a static
 * list and schedules dismiss(). dismiss() undoes all three, and cancelAllSuperToasts() dismisses
 * every recorded toast.
 */
package com.ixvivel.libs.views.supertoast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 不依赖系统通知权限的Toast：把自己的View加到窗口上，duration毫秒后移除
 */
public class SuperToast {

	/** 显示、消失的动画 */
	public enum Animations {
		/** 从下方弹出 */
		POPUP,
		/** 缩放 */
		SCALE
	}

	/** 图标在文字的哪一边 */
	public enum IconPosition {
		TOP
	}

	/** 背景 */
	public static class Background {
		public static final int BLACK = R.drawable.toast_bg_standard_black;
	}

	/** 正在显示的SuperToast */
	private static final List<SuperToast> showingToasts = new ArrayList<SuperToast>();

	/**
	 * Bound to the main looper, so the delayed hide always runs on the main thread whatever thread
	 * called show().
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final WindowManager windowManager;
	private final View toastView;
	private final TextView messageTextView;
	private Animations animations = Animations.POPUP;
	private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	private int xOffset = 0;
	/**
	 * Set in the constructor to 64dp in pixels unless setGravity overrides it.
	 */
	private int yOffset;
	/**
	 * Milliseconds from show() until the scheduled dismiss().
	 */
	private int duration = 2000;
	/**
	 * Guards against adding the same view to the window twice or removing it when it is not
	 * attached.
	 */
	private boolean isShowing;

	/**
	 * One shared instance, so dismiss() can cancel exactly the pending hide with removeCallbacks.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public SuperToast(Context context) {
		// The application context is used when there is one, so the toast view does not hold on to
		// the Context that was passed in.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		// Inflated with no parent; the window params built in show() give it its size instead.
		toastView = LayoutInflater.from(appContext).inflate(R.layout.layout_supertoast, null);
		messageTextView = (TextView) toastView.findViewById(R.id.message_textview);
		// 64dp converted to pixels for the current screen, e.g. 128 px at density 2.
		yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
				appContext.getResources().getDisplayMetrics());
	}

	public void setAnimations(Animations animations) {
		this.animations = animations;
	}

	/** 背景图片资源，如 {@link Background#BLACK} */
	public void setBackground(int background) {
		toastView.setBackgroundResource(background);
	}

	/** 文字大小(sp) */
	public void setTextSize(int textSize) {
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	/** 显示时长(毫秒) */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		this.gravity = gravity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public void setText(String text) {
		messageTextView.setText(text);
	}

	public void setIcon(int iconResource, IconPosition iconPosition) {
		if (iconPosition == IconPosition.TOP) {
			messageTextView.setCompoundDrawablesWithIntrinsicBounds(0, iconResource, 0, 0);
		}
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void show() {
		// A second show() while visible does nothing; the running timer is not restarted.
		if (isShowing) {
			return;
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		// SCALE uses the dialog window animation; any other value falls back to the input method
		// animation.
		params.windowAnimations = animations == Animations.SCALE ? android.R.style.Animation_Dialog
				: android.R.style.Animation_InputMethod;
		params.gravity = gravity;
		params.x = xOffset;
		params.y = yOffset;
		windowManager.addView(toastView, params);
		isShowing = true;
		// Recorded in the static list so cancelAllSuperToasts can reach this toast.
		showingToasts.add(this);
		// The hide is scheduled only after the view is attached, so dismiss() always has a view to
		// remove.
		handler.postDelayed(hideRunnable, duration);
	}

	/** 立即移除 */
	public void dismiss() {
		// Cancels the pending hide so a manual dismiss is not followed by a second one.
		handler.removeCallbacks(hideRunnable);
		showingToasts.remove(this);
		if (isShowing) {
			isShowing = false;
			windowManager.removeView(toastView);
		}
	}

	/** 移除所有正在显示的SuperToast */
	public static void cancelAllSuperToasts() {
		// Iterates over a copy, because each dismiss() removes the toast from the list being
		// looped over.
		for (SuperToast toast : new ArrayList<SuperToast>(showingToasts)) {
			toast.dismiss();
		}
	}
}
