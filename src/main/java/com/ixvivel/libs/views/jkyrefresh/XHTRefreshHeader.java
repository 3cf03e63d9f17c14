/*
 * A pull-to-refresh header: it inflates a layout into this LinearLayout and exposes it through the
 * PullListHeader calls. The caller drives the revealed height through setVisibleHeight while the
 * user drags, and reads the full height from getRefreshHeight, which is captured once after the
 * first layout. onStateChange moves the header between its states. On each change it swaps the
 * hint text and starts or stops an endless horizontal flip of the progress image.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.R;

/**
 * Lint is silenced for removeOnGlobalLayoutListener, which the SDK check in initView guards at run
 * time.
 */
@SuppressLint("NewApi")
public class XHTRefreshHeader extends LinearLayout implements PullListHeader{

	/**
	 * The last applied state. It starts as NORMAL, so a first onStateChange(STATE_NORMAL) is
	 * skipped and the layout's own hint text stays.
	 */
	private State mState = State.STATE_NORMAL;

	/**
	 * The inflated root. Its layout height is the visible part of the header and starts at 0,
	 * fully collapsed.
	 */
	private View containerView;
	private TextView refreshIndicatorView;
	private ImageView mCircleProgress;// 转动的图片

	private Animation flipAnim;

	/**
	 * The full content height, read once after the first layout. It stays 0 until then.
	 */
	private int contentViewHeight;

	private static final int ROTATE_ANIM_DURATION = 180;

	private View contentView;

	private String pushRefresh = "下拉刷新";
	private String readyRefresh = "松开刷新";
	private String refreshing = "正在刷新";
	private String refreshComplete = "刷新完成";

	public XHTRefreshHeader(Context context) {
		super(context);
		initView(context);
	}

	public XHTRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// The layout is inflated with no parent, so its layout params come from the addView call
		// below.
		containerView = LayoutInflater.from(context).inflate(R.layout.view_xht_refreshing_header, null);
		contentView = containerView.findViewById(R.id.rl_header_content);
        mCircleProgress = (ImageView)containerView.findViewById(R.id.circle_progress);
		refreshIndicatorView = (TextView) containerView.findViewById(R.id.tv_header_hint);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		addView(containerView, lp);
		setGravity(Gravity.BOTTOM);

		// Scaling X from 1 to -1 about the centre mirrors the image. The flip repeats every 500 ms
		// until clearAnimation is called.
		flipAnim = new ScaleAnimation(1f, -1f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		flipAnim.setDuration(500);
		flipAnim.setRepeatMode(Animation.RESTART);
		flipAnim.setRepeatCount(Animation.INFINITE);

		// The listener removes itself after reading the height, so later layouts do not overwrite
		// it. The removal method was renamed in JELLY_BEAN, hence the version branch.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				contentViewHeight = contentView.getHeight();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	@Override
	public void setVisibleHeight(int height) {
		// A negative offset such as -12 becomes 0, which keeps the header collapsed rather than
		// passing a negative height.
		if (height < 0){
			height = 0;
		}

		// containerView was added with LinearLayout.LayoutParams, so this cast holds.
		LayoutParams lp = (LayoutParams) containerView.getLayoutParams();
		lp.height = height;
		containerView.setLayoutParams(lp);
	}

	@Override
	public int getVisibleHeight() {
		// This returns the laid-out height, which trails the value set in setVisibleHeight until
		// the next layout pass.
		return containerView.getHeight();
	}

	@Override
	public void onHeaderHeightChange(int height) {
		
	}

	@Override
	public void onStateChange(State state) {
		// Repeated calls with the same state return early, so the flip is not restarted on every
		// drag event.
		if (mState == state){
			return;
		}

		switch (state){
			case STATE_NORMAL:
				refreshIndicatorView.setText(pushRefresh);
				break;
			case STATE_READY_TO_REFRESH:
				if (mState != State.STATE_READY_TO_REFRESH){
					refreshIndicatorView.setText(readyRefresh);
				}
				break;
			case STATE_REFRESH_ING:
				mCircleProgress.startAnimation(flipAnim);
				refreshIndicatorView.setText(refreshing);
				break;
			case STATE_REFRESH_COMPLETE:
				// Only the animation stops here. The refreshing hint stays until a later
				// STATE_NORMAL resets it.
				mCircleProgress.clearAnimation();
				break;
		}
		// The state is stored after the switch, so the checks above compare against the previous
		// state.
		mState = state;
	}
	@Override
	public View getView() {
		// The caller gets this LinearLayout, not the inflated container.
		return this;
	}
	@Override
	public int getRefreshHeight() {
		return contentViewHeight;
	}
	@Override
	public void enableRefresh(boolean enable) {
		if (enable){
			containerView.setVisibility(View.VISIBLE);
		}else {
			containerView.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置刷新过程中的文字
	 * @param push   下拉刷新
	 * @param ready  松开刷新
	 * @param	refreshing	正在刷新
	 * @param	refreshComplete	刷新完成
	 */
	public void setRefreshTipsText(String push, String ready,String refreshing,String refreshComplete){
		// New texts show from the next state change on. The text currently shown is left as it is.
		this.pushRefresh = push;
		this.readyRefresh = ready;
		this.refreshing = refreshing;
		this.refreshComplete = refreshComplete;
	}
	@Override
	public void setHideRefreshText(boolean isHideText) {
		
	}

}
