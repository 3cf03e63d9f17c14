package com.ixvivel.libs.views.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator listens to page changes of the ViewPager it is bound to through setViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * 将ViewPager派生等控件绑定到指示器上，并设置指示器从第一个开始显示
	 * @param view viewpager
	 */
	 void setViewPager(ViewPager view);

	/**
	 * 将ViewPager派生等控件绑定到指示器上，并设置指示器从指定的位置开始显示
	 * @param view viewpager
	 * @param initialPosition 指定的初始位置
	 */
	 void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 设置当前显示等界面
	 * @param item 从0开始
	 */
	 void setCurrentItem(int item);

	/**
	 * 设置ViewPager派生控件的页面改变监听
	 * @param listener 监听器
	 */
	 void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 通知Indicator页数改变，需要重新显示指示器数量
	 */
	 void notifyDataSetChanged();

}
