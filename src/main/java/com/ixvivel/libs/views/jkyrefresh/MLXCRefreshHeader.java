/*
 * A pull header shown as a LinearLayout that wraps an inflated container. The list sets the
 * container's height to reveal the header. onStateChange swaps the hint text and starts or stops a
 * flipping animation on the progress image. The refresh threshold is the content view's height,
 * measured once after the first layout.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.R;

/**
 * 头部刷新控件
 */
@SuppressLint("NewApi")
public class MLXCRefreshHeader extends LinearLayout implements PullListHeader {

	private static final int ROTATE_ANIM_DURATION = 180;

	/** 当前状态 */
	private State mState = State.STATE_NORMAL;
	/** 刷新状态 */
	private ImageView mCircleProgress;
	/** Header View高度 */
	private int contentViewHeight;
	private View contentView;
	private View containerView;
	/***刷新提示语*/
	private TextView refreshIndicatorView;
	/** 翻转Anim */
	private Animation flipAnim;
	/**
	 * Defaults that setRefreshTipsText can replace; new text shows at the next state change.
	 */
	private String pushRefresh = "下拉刷新";
	private String readyRefresh = "松开刷新";
	private String refreshing = "正在刷新";
	private String refreshComplete = "刷新完成";

	public MLXCRefreshHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public MLXCRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		containerView = LayoutInflater.from(context).inflate(R.layout.view_mlxc_refreshing_header, null);
		contentView = containerView.findViewById(R.id.rl_header_content);
		mCircleProgress = (ImageView) containerView.findViewById(R.id.circle_progress);
		refreshIndicatorView = (TextView) containerView.findViewById(R.id.tv_header_hint);

		// The container starts at height 0, so the header is collapsed until setVisibleHeight
		// enlarges it.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		addView(containerView, params);
		setGravity(Gravity.BOTTOM);

		// Mirrors the image horizontally about its centre, with the pivot at the bottom edge.
		// REVERSE with INFINITE repeats makes it flip back and forth every 800 ms until cleared.
		flipAnim = new ScaleAnimation(1, -1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		flipAnim.setDuration(800);
		flipAnim.setRepeatMode(Animation.REVERSE);
		flipAnim.setFillAfter(false);
		flipAnim.setRepeatCount(Animation.INFINITE);

		// 获取headerView高度
		ViewTreeObserver observer = getViewTreeObserver();
		// Reads the height on the first global layout and then unregisters, so later size changes
		// are not seen; until then getRefreshHeight returns 0.
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				contentViewHeight = contentView.getHeight();
				// Before Jelly Bean, only the older method name exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		};
		observer.addOnGlobalLayoutListener(listener);
	}

	public void setVisibleHeight(int height) {
		// Clamps negative values, such as dragging up past closed, to 0.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) containerView.getLayoutParams();
		lp.height = height;
		containerView.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Returns the last laid-out height, not the value just set, so it lags one layout pass
		// behind setVisibleHeight.
		return containerView.getHeight();
	}

	public void onStateChange(State state) {
		// Ignores repeats of the same state, so move events do not restart the animation.
		if (mState == state) return;

		if (state == State.STATE_REFRESH_ING) {
			mCircleProgress.startAnimation(flipAnim);
			refreshIndicatorView.setText(refreshing);
		} else if (state == State.STATE_REFRESH_COMPLETE) {
			// Stops the animation but leaves the text unchanged.
			mCircleProgress.clearAnimation();
		} else if (state == State.STATE_NORMAL) {
			refreshIndicatorView.setText(pushRefresh);
		} else if (state == State.STATE_READY_TO_REFRESH) {
			if (mState != State.STATE_READY_TO_REFRESH) {
				refreshIndicatorView.setText(readyRefresh);
			}
		}

		mState = state;
	}

	public View getView() {
		return this;
	}

	public int getRefreshHeight() {
		return contentViewHeight;
	}

	public void enableRefresh(boolean enable){
		if (enable) {
			containerView.setVisibility(View.VISIBLE);
		}else {
			containerView.setVisibility(View.GONE);
		}
	}

	public void setHideRefreshText(boolean hide) {
		//no op
	}

	/*****
	 * 设置刷新时 提示语
	 * @param pushRefresh 下拉刷新
	 * @param readyRefresh 松开刷新
	 * @param refreshing 正在刷新
	 * @param refreshComplete 刷新完成
	 */
	public void setRefreshTipsText(String pushRefresh, String readyRefresh,String refreshing,String refreshComplete){
		this.pushRefresh = pushRefresh;
		this.readyRefresh = readyRefresh;
		this.refreshing = refreshing;
		this.refreshComplete = refreshComplete;
	}

	@Override
	public void onHeaderHeightChange(int height) {
	}
}
