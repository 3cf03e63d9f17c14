/*
 * A load-more footer that wraps an inflated layout. setState shows one of three looks: the normal
 * hint, a release hint, or a loading hint with a spinning progress image. During a pull-up, the
 * list enlarges the footer through the inner content's bottom margin and animates it back
 * afterwards.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.R;

/**
 * 刷新Footer的View
 *
 */
public class PullListViewFooter extends LinearLayout {

	/** 显示通常状态 */
	public final static int STATE_NORMAL = 0;
	/** 显示预备刷新 */
	public final static int STATE_READY = 1;
	/** 显示正在处理 */
	public final static int STATE_LOADING = 2;

	private View contentView;
	private View progressCircleView;
	private Animation circleAnimation;
	private TextView hintView;

	public PullListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public PullListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.common_view_pull_footer, null);
		addView(view);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentView = view.findViewById(R.id.rl_footer_content);
		progressCircleView = view.findViewById(R.id.iv_footer_progress);
		hintView = (TextView) view.findViewById(R.id.tv_footer_hint);

		circleAnimation = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		// A linear interpolator gives the rotation a constant speed.
		circleAnimation.setInterpolator(lir);
	}

	/**
	 * 设置状态
	 *
	 * @param state
	 */
	public void setState(int state) {
		// Resets every part first so each state starts clean; any value other than READY or
		// LOADING is shown as normal.
		hintView.setVisibility(View.INVISIBLE);
		progressCircleView.setVisibility(View.INVISIBLE);
		progressCircleView.clearAnimation();
		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText("松开加载更多");
		} else if (state == STATE_LOADING) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText("正在加载");
			progressCircleView.setVisibility(View.VISIBLE);
			progressCircleView.startAnimation(circleAnimation);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText("加载更多");
		}
	}

	public void hide() {
		// Only the inner content is toggled, so the footer row keeps its place in the list.
		contentView.setVisibility(GONE);
	}

	public void show() {
		contentView.setVisibility(VISIBLE);
	}

	/**
	 * 设置底部高，上拉设置高度，便于显示加载更多
	 *
	 * @param height
	 */
	public void setBottomMargin(int height) {
		// Negative values are ignored rather than clamped, so the margin keeps its previous value.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		// The margin lives on contentView, which getBottomMargin reads, so the setter and getter
		// agree.
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 获取底部高
	 *
	 * @return
	 */
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	public ImageView getProgressCircleView() {
		return (ImageView) progressCircleView;
	}
}
