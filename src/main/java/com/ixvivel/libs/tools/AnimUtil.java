/*
 * Builds view animations and picks activity-transition animations. The rotate, scale, translate
 * and fade builders return unstarted Animation objects for the caller to pass to
 * View.startAnimation. The exit and entry builders attach a listener that changes the given view's
 * visibility once the animation ends. The push and alpha methods only choose the enter and exit
 * animation resources for the next activity switch.
 */
package com.ixvivel.libs.tools;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.ixvivel.R;

public class AnimUtil {
	
	public static int in = 0;
	public static int out = 0;
	
	public static RotateAnimation getPageLoadingAnimation() {
		// The pivot sits at half the view's own width and height, so the view spins about its
		// centre, one full turn every 2.5 seconds, repeating until cleared.
		RotateAnimation mAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mAnimation.setDuration(2500);
		mAnimation.setInterpolator(new LinearInterpolator());// 不停顿
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.RESTART);

		return mAnimation;
	}
	
	public static void pushLeftInAndOut(Activity activity){
		// overridePendingTransition applies to the transition started by the startActivity or
		// finish call made just before it.
		activity.overridePendingTransition(R.anim.left_slip_in, R.anim.left_slip_out);
	}
	
	public static void pushRightInAndOut(Activity activity){
		activity.overridePendingTransition(R.anim.right_slip_in, R.anim.right_slip_out);
	}
	
	public static void alphaInAndOut(Activity activity){
		activity.overridePendingTransition(R.anim.alpha0_1, R.anim.alpha1_0);
	}
	
	/**
	 * 设置View退出时的动画效果
	 * @param moveView
	 *            退出的view，动画结束后隐藏
	 * @return Animation
	 */
	public static Animation getOutAnimTest(final View moveView) {
		// With no pivot given the scale is about the view's top-left corner, so the height shrinks
		// from full to zero toward the top edge while the width stays full.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		animation.setDuration(300);// 设置动画持续时间
		// Keeps the collapsed last frame drawn after the 300 ms run, until the listener below
		// hides the view.
		animation.setFillAfter(true);
			// 添加动画事件监听
		animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					moveView.setVisibility(View.GONE);
				}
			});
		return animation;
	}
	/**
	 * 设置view退出时的动画效果
	 * @param fromYPosition
	 *            移动的起始Y轴坐标值
	 * @param toYPosition
	 *            移动的新的Y轴坐标值
	 * @param moveView
	 *           要移动的 view
	 * @return Animation
	 */
	public static Animation getOutAnim(int fromYPosition,int toYPosition,final View moveView) {
		// Moves only vertically, by pixel offsets from the view's laid-out position. For example,
		// 0 to 200 slides the view 200 px down over 600 ms, and the listener then hides it.
		Animation move = new TranslateAnimation(0, 0, fromYPosition,toYPosition); // X 坐标不变
		move.setDuration(600);// 移动动画持续时间
		move.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				moveView.setVisibility(View.GONE);
			}
		});
		return move;
	}

	/**
	 * 滑动回原位置
	 * @param fromYPosition
	 *            需移动的起始Y坐标值
	 * @return Animation
	 */
	// 注意：Y轴的正负直接表示了移动位置。
	public static Animation getInAnim(int fromYPosition,int toYPosition,final View moveView) {
		Animation move = new TranslateAnimation(0, 0, fromYPosition,toYPosition); // X 坐标不变
		move.setDuration(600);// 移动动画持续时间
		move.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility is set only after the slide has finished.
				moveView.setVisibility(View.VISIBLE);
			}
		});
		return move;
	}
	
	
	public static AlphaAnimation getTipsAnimation(){
		// Fades from 0.9 to fully transparent over 700 ms after a 1300 ms delay, so the fade ends
		// 2 seconds after start.
		AlphaAnimation mAnimation = new AlphaAnimation(0.9f, 0.0f);
		mAnimation.setDuration(700);//渐变时间  
		mAnimation.setStartOffset(1300); 
		return mAnimation;
	}

}
