/*
 * Pull-to-refresh container: dispatchTouchEvent turns vertical drags into pullDownY (header
 * showing) or pullUpY (footer showing) at half the finger distance, and onLayout shifts header,
 * content and footer by their sum. A state machine moves from INIT to a release state once the
 * pull passes the header or footer height, and on release to REFRESHING or LOADING with the
 * listener called. backRunnable, posted on a main-thread handler, eases the pull back in 10 ms
 * steps, and refreshFinish shows the result before collapsing the header. The content child must
 * implement Pullable.
 */
package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.R;

/**
 * 下拉刷新、上拉加载更多的布局。布局中放一个实现了Pullable的View（如PullableWebView），
 * 头部(view_pullable_refresh_head)和底部(view_pullable_load_more)没有写在布局里时自动加上。
 * 下拉超过头部高度松开后回调onRefresh，调用refreshFinish后收起头部；上拉超过底部高度松开后回调onLoadMore。
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** 初始状态 */
	public static final int INIT = 0;
	/** 释放刷新 */
	public static final int RELEASE_TO_REFRESH = 1;
	/** 正在刷新 */
	public static final int REFRESHING = 2;
	/** 释放加载 */
	public static final int RELEASE_TO_LOAD = 3;
	/** 正在加载 */
	public static final int LOADING = 4;
	/** 操作完毕 */
	public static final int DONE = 5;

	/** 刷新成功 */
	public static final int SUCCEED = 0;
	/** 刷新失败 */
	public static final int FAIL = 1;

	/** 手指拉动距离与头部、底部移动距离的比例 */
	private static final float RADIO = 2;
	/** 回弹每一步的间隔(毫秒) */
	private static final int BACK_STEP_MS = 10;

	private int state = INIT;
	private OnRefreshListener mListener;

	private float lastY;
	/** 下拉的距离，大于0时头部露出 */
	private float pullDownY = 0;
	/** 上拉的距离，小于0时底部露出 */
	private float pullUpY = 0;
	/** 释放刷新的距离：头部高度 */
	private float refreshDist = 200;
	/** 释放加载的距离：底部高度 */
	private float loadmoreDist = 200;
	/** 多点触控时不拉动 */
	private boolean multiTouch;
	private boolean canPullDown = true;
	private boolean canPullUp = true;

	private View refreshView;
	private View pullView;
	private View refreshingView;
	private View refreshStateImageView;
	private TextView refreshStateTextView;

	private View loadmoreView;
	private View pullUpView;
	private View loadingView;
	private View loadStateImageView;
	private TextView loadStateTextView;

	private View pullableView;

	private Animation rotateAnimation;
	private Animation refreshingAnimation;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 松手后头部、底部回弹：正在刷新(加载)时停在头部(底部)高度，否则收起 */
	private final Runnable backRunnable = new Runnable() {
		@Override
		public void run() {
			// The header stays fully open while refreshing and the footer while loading; otherwise
			// both close to 0.
			float downTarget = state == REFRESHING ? refreshDist : 0;
			float upTarget = state == LOADING ? -loadmoreDist : 0;
			pullDownY = stepTo(pullDownY, downTarget);
			pullUpY = stepTo(pullUpY, upTarget);
			requestLayout();
			// Each step requests layout; the chain stops once both targets are reached, returning
			// to INIT unless a refresh or load is still running.
			if (pullDownY == downTarget && pullUpY == upTarget) {
				if (state != REFRESHING && state != LOADING) {
					changeState(INIT);
				}
			} else {
				handler.postDelayed(this, BACK_STEP_MS);
			}
		}
	};

	public interface OnRefreshListener {
		/** 刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		super(context);
		initAnim(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnim(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnim(context);
	}

	private void initAnim(Context context) {
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		refreshingAnimation.setInterpolator(lir);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/** 找到（或加上）头部、可拉动的View和底部 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		refreshView = findViewById(R.id.head_view);
		if (refreshView == null) {
			// The default header goes in at index 0 and the default footer at the end, so the
			// first remaining child is taken as the pullable content.
			refreshView = inflater.inflate(R.layout.view_pullable_refresh_head, this, false);
			addView(refreshView, 0);
		}
		loadmoreView = findViewById(R.id.loadmore_view);
		if (loadmoreView == null) {
			loadmoreView = inflater.inflate(R.layout.view_pullable_load_more, this, false);
			addView(loadmoreView);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != refreshView && child != loadmoreView) {
				pullableView = child;
				break;
			}
		}
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateImageView = refreshView.findViewById(R.id.state_iv);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateImageView = loadmoreView.findViewById(R.id.loadstate_iv);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		// The lookups above must find every header and footer view, since INIT touches all of
		// them.
		changeState(INIT);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		// INIT resets both header and footer; the release states only change the text and flip the
		// arrow; DONE leaves whatever refreshFinish displayed.
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		case DONE:
			break;
		}
	}

	/** 显示头部并开始刷新 */
	public void autoRefresh() {
		handler.removeCallbacks(backRunnable);
		// refreshDist may still be the 200 default before the first layout; onLayout then replaces
		// it with the measured header height.
		pullDownY = refreshDist;
		pullUpY = 0;
		changeState(REFRESHING);
		requestLayout();
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/**
	 * 刷新结束：显示结果，稍后收起头部
	 *
	 * @param refreshResult SUCCEED 成功，FAIL 失败
	 */
	public void refreshFinish(int refreshResult) {
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setBackgroundResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setBackgroundResource(R.drawable.refresh_failed);
		}
		// With the header showing, the result stays visible for one second before the collapse;
		// otherwise the state is finished at once.
		if (pullDownY > 0) {
			// 结果显示1秒后收起
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, 1000);
		} else {
			changeState(DONE);
			hide();
		}
	}

	private void hide() {
		// Removing a pending chain first keeps two spring-back chains from stepping the same
		// values at once.
		handler.removeCallbacks(backRunnable);
		handler.post(backRunnable);
	}

	private static float stepTo(float value, float target) {
		// Each step covers a quarter of the remaining distance, at least 8 px, and snaps when
		// within one step; example: 20 toward 0 goes 12, 4, then 0.
		float step = Math.max(8, Math.abs(value - target) / 4);
		if (Math.abs(value - target) <= step) {
			return target;
		}
		return value > target ? value - step : value + step;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// A new touch stops the spring-back so the finger takes over from the current
			// position, and re-allows both pull directions.
			handler.removeCallbacks(backRunnable);
			multiTouch = false;
			canPullDown = true;
			canPullUp = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Once a second finger appears, pulling stays off until the next ACTION_DOWN.
			multiTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!multiTouch) {
				Pullable pullable = (Pullable) pullableView;
				// The header path is taken when the header is already open or the content is at
				// its top; a pull-down is not started while loading.
				if (pullDownY > 0 || (pullable.canPullDown() && canPullDown && state != LOADING)) {
					// 下拉，露出头部
					pullDownY += (ev.getY() - lastY) / RADIO;
					// Pushing the header back past closed clamps at 0 and blocks this path until
					// the next touch or a footer overshoot re-allows it, so the gesture can scroll
					// the content or pull up instead.
					if (pullDownY < 0) {
						pullDownY = 0;
						canPullDown = false;
						canPullUp = true;
					}
					// Example: a 100 px finger move adds 50 px to the pull, which is capped at the
					// layout's measured height.
					if (pullDownY > getMeasuredHeight()) {
						pullDownY = getMeasuredHeight();
					}
				} else if (pullUpY < 0 || (pullable.canPullUp() && canPullUp && state != REFRESHING)) {
					// 上拉，露出底部
					pullUpY += (ev.getY() - lastY) / RADIO;
					if (pullUpY > 0) {
						pullUpY = 0;
						canPullDown = true;
						canPullUp = false;
					}
					if (pullUpY < -getMeasuredHeight()) {
						pullUpY = -getMeasuredHeight();
					}
				}
			}
			lastY = ev.getY();
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
			}
			if (pullDownY > 0) {
				// Crossing refreshDist in either direction toggles between INIT and
				// RELEASE_TO_REFRESH; a DONE header pulled again also returns to INIT.
				if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
					changeState(INIT);
				}
				if (pullDownY >= refreshDist && state == INIT) {
					changeState(RELEASE_TO_REFRESH);
				}
			} else if (pullUpY < 0) {
				if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
					changeState(INIT);
				}
				if (-pullUpY >= loadmoreDist && state == INIT) {
					changeState(RELEASE_TO_LOAD);
				}
			}
			// 拉动时不让里面的View滚动或响应点击
			if (pullDownY + Math.abs(pullUpY) > 8) {
				// Once the pull exceeds 8 px, children receive a cancel instead of the move, so
				// they stop scrolling and drop any pressed state.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The refresh or load starts before the spring-back, so backRunnable sees REFRESHING
			// or LOADING and holds the header or footer open.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			hide();
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both distances follow the measured header and footer heights on every layout; a refresh
		// started before measurement used the 200 default, and matching it exactly lets the header
		// open to its real height.
		float dist = refreshView.getMeasuredHeight();
		// 头部量好高度前就开始的刷新，头部露出整个高度
		if (state == REFRESHING && pullDownY == refreshDist) {
			pullDownY = dist;
		}
		refreshDist = dist;
		loadmoreDist = loadmoreView.getMeasuredHeight();
		// The header sits just above the offset, the content starts at it and the footer follows
		// the content; example: pullDownY 120 with a 150 px header places the header from -30 to
		// 120 and the content from 120.
		int offset = (int) (pullDownY + pullUpY);
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + pullableView.getMeasuredHeight());
		loadmoreView.layout(0, offset + pullableView.getMeasuredHeight(), loadmoreView.getMeasuredWidth(),
				offset + pullableView.getMeasuredHeight() + loadmoreView.getMeasuredHeight());
	}
}
