/*
 * Shows one text tab per page of a ViewPager inside a horizontally scrolling strip and keeps the
 * highlighted tab in step with the pager. setViewPager takes over the pager's page-change listener
 * and rebuilds the tabs from the adapter; tapping a tab or a page change goes through
 * setCurrentItem. setCurrentItem recolours all tabs and scrolls the chosen one to the centre. Page
 * events are passed on to the listener set with setOnPageChangeListener, because the indicator
 * occupies the pager's own listener slot.
 */
package com.ixvivel.libs.views.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签指示器：每页一个标签，文字取自适配器的getPageTitle；点标签切换到那一页，
 * 选中的标签用选中文字颜色并处于selected状态
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Holds only the tab TextViews, so a child's index is its page index.
	 */
	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index of the highlighted tab; notifyDataSetChanged clamps it to the new tab count.
	 */
	private int selectedTabIndex;
	private int textColor = Color.DKGRAY;
	private int selectTextColor = Color.RED;
	/**
	 * 0 means no background is set on new tabs.
	 */
	private int bgRes;

	private final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Tabs are added in page order, so the tapped child's position is the page to show.
			int index = tabLayout.indexOfChild(view);
			viewPager.setCurrentItem(index);
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 未选中标签的文字颜色 */
	public void setTextColor(int color) {
		textColor = color;
		updateTabs();
	}

	/** 选中标签的文字颜色 */
	public void setSelectTextColor(int color) {
		selectTextColor = color;
		updateTabs();
	}

	/** 每个标签的背景（可用selected状态区分选中） */
	public void setBgRes(int resId) {
		bgRes = resId;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setBackgroundResource(resId);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Re-attaching the same pager is a no-op, so the tabs are not rebuilt needlessly.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			// The old pager's listener is cleared so it stops calling back into this indicator.
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = view;
		view.setOnPageChangeListener(this);
		// Rebuilding reads view.getAdapter(), so the adapter must be set on the pager before this
		// call.
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// All tabs are recreated from the adapter each time; earlier tab views are dropped.
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// 14dp side padding in pixels, e.g. 42 px at density 3.
			tab.setPadding((int) (14 * density), 0, (int) (14 * density), 0);
			tab.setFocusable(true);
			tab.setOnClickListener(tabClickListener);
			if (bgRes != 0) {
				tab.setBackgroundResource(bgRes);
			}
			tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Keeps the selection inside the new tab list, e.g. index 5 with 3 pages becomes 2; with 0
		// pages it becomes -1 and Math.max turns it into 0.
		if (selectedTabIndex >= count) {
			selectedTabIndex = count - 1;
		}
		setCurrentItem(Math.max(selectedTabIndex, 0));
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		selectedTabIndex = item;
		// Moves the pager too, so a call from outside and a tab tap end up in the same state.
		viewPager.setCurrentItem(item);
		updateTabs();
		final View selected = tabLayout.getChildAt(item);
		if (selected != null) {
			// 选中的标签滚动到中间
			post(new Runnable() {
				@Override
				public void run() {
					// Posted so widths are measured first; e.g. a tab at left 300 and width 100 in
					// a 500-wide strip scrolls to 300 − (500 − 100)/2 = 100.
					smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
				}
			});
		}
	}

	private void updateTabs() {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			// The selected state lets a state-list background mark the chosen tab.
			boolean isSelected = i == selectedTabIndex;
			tab.setSelected(isSelected);
			tab.setTextColor(isSelected ? selectTextColor : textColor);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Syncs the tabs first, then forwards the event to the outside listener.
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
