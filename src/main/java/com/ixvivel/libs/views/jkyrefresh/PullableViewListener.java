package com.ixvivel.libs.views.jkyrefresh;

/**
 * 下拉刷新、上拉加载更多的回调
 */
public interface PullableViewListener {

	/** 下拉刷新 */
	void onRefresh();

	/** 加载更多 */
	void onLoadMore();
}
