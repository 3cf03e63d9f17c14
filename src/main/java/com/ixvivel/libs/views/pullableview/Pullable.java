package com.ixvivel.libs.views.pullableview;

/**
 * PullToRefreshLayout 中可以被拉动的View
 */
public interface Pullable {

	/** 是否可以下拉（已滑到顶部） */
	boolean canPullDown();

	/** 是否可以上拉（已滑到底部） */
	boolean canPullUp();
}
