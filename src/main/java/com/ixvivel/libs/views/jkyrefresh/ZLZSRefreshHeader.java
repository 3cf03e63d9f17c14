/*
 * A pull-to-refresh header whose circular progress fills as the user drags. setVisibleHeight
 * reveals the inflated container. onHeaderHeightChange turns the dragged height into a percentage
 * of the content height, which is measured once after the first layout, and feeds it to the
 * CircleProgress view. onStateChange swaps the hint text, spins the circle while refreshing and
 * shows a completion text when done. The hint texts can be replaced or blanked before the states
 * change.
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
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.R;

/**
 * Lint is silenced for removeOnGlobalLayoutListener, which the SDK check in initView guards at run
 * time.
 */
@SuppressLint("NewApi")
public class ZLZSRefreshHeader extends LinearLayout implements PullListHeader{

	/**
	 * The last applied state. A call repeating it is ignored.
	 */
	private PullListHeader.State mState = PullListHeader.State.STATE_NORMAL;

	private View containerView;
	private TextView refreshIndicatorView;
	private CircleProgress mCircleProgress;// 转动的图片



	private Animation upAnim;
	private Animation downAnim;
	private Animation circleAnim;

	/**
	 * Both getRefreshHeight and the percentage in onHeaderHeightChange read this. It is 0 until
	 * the first layout.
	 */
	private int contentViewHeight;

	private static final int ROTATE_ANIM_DURATION = 180;

	private View contentView;


	private String pushRefresh = "下拉刷新";
	private String readyRefresh = "松开刷新";
	private String refreshing = "正在刷新";
	private String refreshComplete = "刷新成功";

	public ZLZSRefreshHeader(Context context) {
		super(context);
		initView(context);
	}

	public ZLZSRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, so addView below supplies the layout params.
		containerView = LayoutInflater.from(context).inflate(R.layout.common_view_circle_refreshing_header, null);
		contentView = containerView.findViewById(R.id.rl_header_content);
        mCircleProgress = (CircleProgress)containerView.findViewById(R.id.circle_progress);
		refreshIndicatorView = (TextView) containerView.findViewById(R.id.tv_header_hint);

		containerView.setOnTouchListener(null);

		// The header starts at height 0, hidden.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		addView(containerView, lp);
		setGravity(Gravity.BOTTOM);

		// Rotations of 180 degrees about the centre. fillAfter keeps the final angle once each one
		// ends.
		upAnim = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		upAnim.setDuration(ROTATE_ANIM_DURATION);
		upAnim.setFillAfter(true);

		downAnim = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		downAnim.setDuration(ROTATE_ANIM_DURATION);
		downAnim.setFillAfter(true);

		// The rotation comes from a resource. The linear interpolator set here makes it turn at
		// constant speed.
		circleAnim = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
		LinearInterpolator interpolator = new LinearInterpolator();
		circleAnim.setInterpolator(interpolator);

		// Captures the content height once, then unregisters itself. The removal call differs
		// before JELLY_BEAN.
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
		// Negative heights clamp to 0, so -8 collapses the header.
		if (height < 0){
			height = 0;
		}

		LayoutParams lp = (LayoutParams) containerView.getLayoutParams();
		lp.height = height;
		containerView.setLayoutParams(lp);
	}

	@Override
	public int getVisibleHeight() {
		return containerView.getHeight();
	}

	@Override
	public void onHeaderHeightChange(int height) {
		// The guard avoids dividing by 0 before layout. With a refresh height of 200, a height of
		// 150 gives 150*100/200 = 75, and a height of 220 gives 110, which is then capped at 94.
		int progress = getRefreshHeight() > 0 ? height * 100 / getRefreshHeight() : 0;
		if (progress > 94){
			progress = 94;
		}
		mCircleProgress.setMainProgress(progress);
	}

	@Override
	public void onStateChange(State state) {
		// The same state twice in a row is skipped, so the spin is not restarted during drags.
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
				// The circle spins for the whole refresh. The completion branch below stops it.
				mCircleProgress.startAnimation(circleAnim);
				refreshIndicatorView.setText(refreshing);
				break;
			case STATE_REFRESH_COMPLETE:
				mCircleProgress.clearAnimation();
				refreshIndicatorView.setText(refreshComplete);
				break;
		}
		// The state is saved after the switch, so the checks compare with the state being left.
		mState = state;
	}
	@Override
	public View getView() {
		return this;
	}
	@Override
	public int getRefreshHeight() {
		// This is 0 if called before the first layout has run.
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
	@Override
	public void setHideRefreshText(boolean isHideText) {
		// Passing false changes nothing, so texts already blanked stay blank. The blanks show from
		// the next state change on.
		if (isHideText){
			pushRefresh = "";
			readyRefresh = "";
			refreshing = "";
			refreshComplete = "";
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
		// The new texts apply from the next state change. The text now on screen is unchanged.
		this.pushRefresh = push;
		this.readyRefresh = ready;
		this.refreshing = refreshing;
		this.refreshComplete = refreshComplete;
	}
}
