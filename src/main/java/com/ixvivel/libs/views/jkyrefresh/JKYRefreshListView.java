/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer. During a drag, finger
 * travel is divided by 1.8 and applied either to the header's visible height or to the footer's
 * bottom margin. On release, the view decides whether to start a refresh or a load and then
 * animates the header or footer back with a shared Scroller, which computeScroll steps frame by
 * frame. The scrollBack flag tells computeScroll which of the two to drive. The list registers
 * itself as its own scroll listener, so it can track the item count while forwarding events to the
 * user's listener. Refresh and load requests go to a PullableViewListener, and the caller ends
 * them with onFinishRefresh or onFinishLoadMore.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 
 * 自定义的下拉刷新控件(JKY新的)
 *
 */
public class JKYRefreshListView extends ListView implements OnScrollListener {

	/**
	 * Divisor applied to finger travel so the header and footer grow slower than the finger moves:
	 * a 90 px drag adds 50 px of height.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin, in pixels, that must be exceeded to show the ready state and, on
	 * release, to start a load.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_BACK_FOOTER = 1;
	/**
	 * Values for scrollBack, which selects whether computeScroll drives the header height or the
	 * footer margin.
	 */
	private static final int SCROLL_BACK_HEADER = 0;

	/**
	 * -1 means no touch is being tracked; it is set back to -1 when the gesture ends.
	 */
	private float mLastY = -1; // last touch Y position
	private PullableViewListener mListViewListener;
	private Scroller mScroller; // used for scroll back
	private OnScrollListener mScrollerListener; // user's scroll listener
	private PullListHeader mHeadView;
	private PullListViewFooter mFooterView;

	/**
	 * Updated in onScroll and compared with the last visible position to detect that the list's
	 * end is showing.
	 */
	private int mTotalItemCount;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad  = false;
	/**
	 * Set together with enablePullRefresh cleared, so that while a refresh runs, neither a release
	 * nor a drag changes the header state.
	 */
	private boolean isRefreshing;
	/**
	 * When true, a release past the threshold ends the refresh immediately instead of notifying
	 * the listener.
	 */
	private boolean refreshNoData = false;
	private boolean loadMoreNoData = false;

	private Context context;
	private int scrollBack;
	private boolean isLoading;
	private boolean isFooterAdded;

	public JKYRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public JKYRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JKYRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Goes through super because the overridden setOnScrollListener only stores the user's
		// listener; this keeps onScroll running here.
		super.setOnScrollListener(this);

		// init header and footer
		mHeadView = new XHTRefreshHeader(context);
		// footer is added in setAdapter();
		addHeaderView(mHeadView.getView());
		// The footer is created here but only attached to the list in setAdapter.
		mFooterView = new PullListViewFooter(context);
	}

	//去掉下拉刷新头部
	public void removeHeadView() {
		removeHeaderView(mHeadView.getView());
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure the footer view is added only once.
		if (!isFooterAdded) {
			isFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * enable or disable pull down refresh feature.
	 * 
	 * @param enable
	 */
	public void setPullToRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (mHeadView != null){
			mHeadView.enableRefresh(enable);
		}
	}

	public void setPullToRefreshNoData(boolean enable){
		refreshNoData = enable;
		if(enable){
			// onFinishRefresh does nothing unless a refresh is in progress.
			onFinishRefresh();
		}
	}

	public void setPullToLoadMoreNoData(boolean enable){
		loadMoreNoData = enable;
		if(enable){
			onFinishLoadMore();
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enablePullLoad) {
			mFooterView.hide();
			// Only the footer content is hidden; the footer row itself stays in the list.
			mFooterView.setOnClickListener(null);
		} else {
			// Clears any stale loading flag so that a click or a pull can start loading again.
			isLoading = false;
			mFooterView.show();
			mFooterView.setState(PullListViewFooter.STATE_NORMAL);
			// both "pull up" and "click" will invoke load more.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	/**
	 * 开始刷新
	 */
	public void startRefresh(){
		// Unlike a release gesture, this path does not consult refreshNoData and does not resize
		// the header.
		isRefreshing = true;
		enablePullRefresh = false;
		mHeadView.onStateChange(PullListHeader.State.STATE_REFRESH_ING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	/**
	 * start load more, show loading footer.
	 */
	public void startLoadMore() {
		isLoading = true;
		mFooterView.setState(PullListViewFooter.STATE_LOADING);
		// With no more data, the footer flashes the loading state and is reset at once, and the
		// listener is not called.
		if (loadMoreNoData) {
			onFinishLoadMore();
		}else if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	public void onFinishRefresh() {
		// Repeated calls do nothing once the refresh has ended.
		if(isRefreshing){
			isRefreshing = false;
			enablePullRefresh = true;
			if (mHeadView != null) {
				mHeadView.onStateChange(PullListHeader.State.STATE_REFRESH_COMPLETE);
				resetHeaderHeight();
			}
		}
	}

	/**
	 * Example: with a refresh height of 120 and a visible height of 200, a running refresh scrolls
	 * by -80 to 120; otherwise it scrolls by -200 to 0.
	 */
	private void resetHeaderHeight() {
		if (mHeadView != null) {
			int height = mHeadView.getVisibleHeight();
			if (height == 0) // not visible.
				return;
			// refreshing and header isn't shown fully. do nothing.
			if (isRefreshing && height <= mHeadView.getRefreshHeight()) {
				return;
			}
			int finalHeight = 0; // default: scroll back to dismiss header.
			// is refreshing, just scroll back to show all the header.
			if (isRefreshing && height > mHeadView.getRefreshHeight()) {
				finalHeight = mHeadView.getRefreshHeight();
			}
			scrollBack = SCROLL_BACK_HEADER;
			// The Scroller only computes values; computeScroll applies them on each frame, and
			// invalidate triggers the first frame.
			mScroller.startScroll(0, height, 0, finalHeight - height,
					SCROLL_DURATION);

			invalidate();
		}
	}

	public void onFinishLoadMore() {
		if(isLoading){
			isLoading = false;
			mFooterView.setState(PullListViewFooter.STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when an event arrives after a reset, so that the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Uses raw screen Y; a positive delta means the finger moved down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			//头部下拉刷新
			if (getFirstVisiblePosition() == 0 && mHeadView != null
					&& (mHeadView.getVisibleHeight() > 5 || deltaY > 5)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);//越拉动越慢
				mHeadView.onHeaderHeightChange(mHeadView.getVisibleHeight());
				invokeOnScrolling();
			}else if(enablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1 && (mFooterView.getBottomMargin() > 5 || deltaY < 5)){
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			mLastY = -1; 
			if (getFirstVisiblePosition() == 0) {
				// A release with the header opened past its refresh height starts a refresh. This
				// mirrors startRefresh but honours refreshNoData.
				if (enablePullRefresh && mHeadView != null && mHeadView.getVisibleHeight() > mHeadView.getRefreshHeight()) {//执行刷新
					isRefreshing = true;
					enablePullRefresh = false;
					mHeadView.onStateChange(PullListHeader.State.STATE_REFRESH_ING);
					if (refreshNoData){
						onFinishRefresh();
					} else if (mListViewListener != null) {
						dismissNoDataIndicator();
						mListViewListener.onRefresh();
					}
				}
				
				// Runs either way, to collapse the header or settle it at the refresh height.
				resetHeaderHeight();//去掉刷新;
				
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {//处理加载更多
				// Example: a margin of 60 exceeds 50 and starts a load; a margin of 40 just
				// springs back.
				if (enablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA && !isLoading) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event still reaches the list, so normal scrolling continues alongside the
		// resizing.
		return super.onTouchEvent(ev);
	}

	private void dismissNoDataIndicator() {
	}

	private void updateHeaderHeight(float delta) {
		if (mHeadView != null) {
			// The cast truncates toward zero, so a 1.5 px step (0.83 after scaling) adds nothing.
			mHeadView.setVisibleHeight((int) delta + mHeadView.getVisibleHeight());
			if (enablePullRefresh && !isRefreshing) { // 未处于刷新状态，更新箭头
				if (mHeadView.getVisibleHeight() > mHeadView.getRefreshHeight()) {//提示释放
					mHeadView.onStateChange(PullListHeader.State.STATE_READY_TO_REFRESH);
				} else {
					mHeadView.onStateChange(PullListHeader.State.STATE_NORMAL);//提示下拉
				}
			}
		}
		// Keeps the list pinned at its first row while the header grows.
		setSelection(0); //滚动Listview到头部
	}

	private void updateFooterHeight(float delta) {
		// A negative sum is ignored by setBottomMargin, so the margin stops at its previous value.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (enablePullLoad && !isLoading) {
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke load more.
				mFooterView.setState(PullListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(PullListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		// When the margin is already 0, there is nothing to animate.
		if (bottomMargin > 0) {
			scrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	private void invokeOnScrolling() {
		// Only listeners implementing PullableViewScrollListener get this extra callback, both
		// during header drags and on each animation frame.
		if (mScrollerListener instanceof PullableViewScrollListener) {
			PullableViewScrollListener l = (PullableViewScrollListener) mScrollerListener;
			l.onPullableViewScroll(this);
		}
	}

	@Override
	public void computeScroll() {
		// This returns false once the animation ends, which stops the postInvalidate loop.
		if (mScroller.computeScrollOffset()) {
			if (scrollBack == SCROLL_BACK_HEADER) {
				if (mHeadView != null) {
					mHeadView.setVisibleHeight(mScroller.getCurrY());
				}
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stores the listener; the list's real scroll listener remains this view.
		mScrollerListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollerListener != null) {
			mScrollerListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// send to user's listener
		mTotalItemCount = totalItemCount;
		if (mScrollerListener != null) {
			mScrollerListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setPullableViewListener(PullableViewListener l) {
		mListViewListener = l;
	}
	
	public void setHeaderView(PullListHeader headerView){
		// Removes the current header first, so mHeadView must be non-null here.
		removeHeaderView(mHeadView.getView()); //去掉原来的头部
		mHeadView = headerView;
		addHeaderView(headerView.getView());//添加新的头部
	}
	
	public PullListViewFooter getFooterView() {
		return mFooterView;
	}

	public PullListHeader getHeadView() {
		return mHeadView;
	}
}
