package com.ixvivel.libs.views.jkyrefresh;

import android.view.View;

/**
 * 下拉刷新头部：JKYRefreshListView 通过它改变头部高度和状态
 */
public interface PullListHeader {

	/** 头部状态 */
	enum State {
		/** 下拉刷新 */
		STATE_NORMAL,
		/** 松开刷新 */
		STATE_READY_TO_REFRESH,
		/** 正在刷新 */
		STATE_REFRESH_ING,
		/** 刷新完成 */
		STATE_REFRESH_COMPLETE
	}

	/** 设置头部可见高度 */
	void setVisibleHeight(int height);

	/** 头部当前可见高度 */
	int getVisibleHeight();

	/** 下拉过程中头部高度改变 */
	void onHeaderHeightChange(int height);

	/** 状态改变 */
	void onStateChange(State state);

	/** 加到列表上的View */
	View getView();

	/** 超过这个高度松开即刷新 */
	int getRefreshHeight();

	/** 是否可以下拉刷新 */
	void enableRefresh(boolean enable);

	/** 是否隐藏刷新文字 */
	void setHideRefreshText(boolean isHideText);
}
