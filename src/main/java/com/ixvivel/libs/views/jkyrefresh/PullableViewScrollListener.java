package com.ixvivel.libs.views.jkyrefresh;

import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚动监听：头部、底部回弹或被拉动时也会收到 onPullableViewScroll
 */
public interface PullableViewScrollListener extends AbsListView.OnScrollListener {

	/** 头部或底部被拉动、回弹时调用，参数为列表本身 */
	void onPullableViewScroll(View view);
}
