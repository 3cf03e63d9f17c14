/*
 * Cycles through a set of strings by sliding them in and out horizontally, driven by a Handler
 * loop. start posts message 1 after starTime ms. Message 1 slides the view in from the left, and
 * as it starts it advances to the next string. When it ends, message 2 is posted for 5000 ms
 * later. Message 2 slides the view out to the right, hides it and posts message 1 again after 500
 * ms, so the loop runs until the messages stop.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class SlidingTextView extends TextView {

	TranslateAnimation animation;
	TranslateAnimation animation2;
	/**
	 * setShowText must be called before the first slide-in starts, since onAnimationStart reads
	 * its length.
	 */
	private String[] showTexts;
	/**
	 * Incremented before each text is shown, so with three strings the order is index 1, 2, 0, 1
	 * and so on.
	 */
	private  int count = 0;
	private int mDuration = 800;
	private int textWidth = 200;
	private int starTime;

	public SlidingTextView(Context context, int starTime) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL);
		this.starTime = starTime;
	}

	public void setShowText(String[] texts) {
		this.showTexts = texts;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each slide covers the full laid-out width. The animations are built only once, so a
		// later width change does not alter them.
		textWidth = this.getWidth();
	}

	public void start() {
		mHandler.sendEmptyMessageDelayed(1, starTime);
	}

	/**
	 * Takes effect only if called before the animation it governs is first built.
	 */
	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	int fromXDelta = 0;
	int toXDelta = 0;
	int fromYDelta = 0;
	int toYDelta = 0;
	int calculatedDuration = 0;
	int fromXDelta2 = 0;
	int toXDelta2 = 0;
	int fromYDelta2 = 0;
	int toYDelta2 = 0;
	int calculatedDuration2 = 0;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The animation is created once and reused on every cycle, so its distance and
				// duration are fixed from the first run.
				if (animation == null) {
					fromXDelta = - textWidth;
					toXDelta = 0;
					// The distance equals textWidth, so the duration is mDuration, for example 800
					// ms.
					calculatedDuration = mDuration;
					animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
					animation.setDuration(calculatedDuration);
					animation.setStartOffset(0);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							if(showTexts.length != 0) {
								// The modulo wraps the index; an empty array skips the text change
								// but still shows the view.
								count = (count + 1) % showTexts.length;
								setText(showTexts[count]);
							}
							setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mHandler.sendEmptyMessageDelayed(2, 5000);
						}
					});
				}
				startAnimation(animation);
				break;

			case 2:
				if (animation2 == null) {
					// Slides from the resting position (0) out by one full width to the right.
					toXDelta2 = textWidth;
					calculatedDuration2 = mDuration;
					animation2 = new TranslateAnimation(fromXDelta2, toXDelta2, fromYDelta2, toYDelta2);
					animation2.setDuration(calculatedDuration2);
					animation2.setStartOffset(0);
					animation2.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mHandler.sendEmptyMessageDelayed(1, 500);
							// Hidden once it has slid out, so it stays invisible through the 500
							// ms gap before the next slide-in.
							setVisibility(View.INVISIBLE);
						}
					});
				}
				startAnimation(animation2);
				break;
			default:
				break;
			}
		}
	};

}
