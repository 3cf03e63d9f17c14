/*
 * Shows the signed-in user's stored messages in a pull-to-refresh list, read from TMessageDao by
 * user id and a cut-off time of now. Each pull down grows the number of rows fetched by ten, and a
 * broadcast registered in onCreateView reloads the list with the current row count. A static flag
 * tracks whether the list is on screen; onHiddenChanged sets it, while onPause and onResume save
 * and restore it through a second field.
 */
package com.ixvivel.bsxw.tabfragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvivel.bsxw.BaseFragment;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.message.MessageAdapter;
import com.ixvivel.bsxw.bean.message.MessageBean;
import com.ixvivel.bsxw.database.TMessageDao;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 * 
 */
@SuppressLint("ValidFragment")
public class MessageFragment extends BaseFragment implements PullableViewListener, AdapterView.OnItemClickListener {
	private View view;

	private JKYRefreshListView mListView;
	private MessageAdapter mAdapter;
	/**
	 * True only while this tab is visible; onDestroy clears it.
	 */
	public static boolean isMessageListing;
	/** 记录onPause时消息页面是否在最前端，用于在onResume的时候恢复 */
	private boolean isMessageListingLast;

	/**
	 * Number of messages fetched per reload; it only grows, by ten per pull.
	 */
	private int count = 10;
	private List<MessageBean> data = new ArrayList<MessageBean>();
	/**
	 * Set to the old row count just before a reload, so the list can be scrolled back afterwards.
	 */
	private int refreshPosition;//刷新后定位位置

	private String titleName;

	public MessageFragment() {}

	@SuppressLint("ValidFragment")
	public MessageFragment(String titleName) {
		this.titleName = titleName;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);
		setContentViewRes(R.layout.act_message_layout);
		setViews();
		// A tab added shown gets no onHiddenChanged, so the flag starts from its visibility here.
		isMessageListing = !isHidden();
		
		mActivity.registerReceiver(refreshReceiver, new IntentFilter("intent_action_refresh_news_bsxw"));
		return view;
	}
	
	/**
	 * The adapter wraps this same list object, so later clear and addAll calls on data show up
	 * after notifyDataSetChanged.
	 */
	protected void initVariable() {
		data = TMessageDao.getInstance(mActivity.getApplicationContext()).select(app.userInfo.getUid(),
				String.valueOf(System.currentTimeMillis()));
		mAdapter = new MessageAdapter(mActivity, data, app);
	}

	@Override
	protected void setTitleViews() {
		if (TextUtils.isEmpty(titleName)) {
			titleText.setText("消息");
		} else {
			titleText.setText(titleName);
		}
		// INVISIBLE hides both icons but keeps their space, so the title stays centred.
		titleIvLeft.setVisibility(View.INVISIBLE);
		titleIvRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setViews() {
		mListView = (JKYRefreshListView) find(R.id.view_listview_jkyrefresh);
		mListView.setPullToRefreshEnable(true);
		mListView.setPullableViewListener(this);
		mListView.setAdapter(mAdapter);

		// With no messages the list area is swapped for the hint text.
		if (data.size() <= 0) {
			initHintView();
			tvHint.setVisibility(View.VISIBLE);
			tvHint.setText("暂无消息");
			vgContentLayout.setVisibility(View.GONE);
		}
		// Scrolls to the end of the list, where the newest message is expected.
		mListView.setSelection(data.size());
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		// Example: ten rows shown, count becomes 20, refreshPosition is 10, the reload returns 20
		// rows and the selection goes to 20 - 10 = 10, the number of rows just added.
		count = count + 10;
		refreshPosition = data.size();
		// The reload runs on the UI thread half a second later, so the refresh header stays
		// visible for that time.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				data.clear();
				data.addAll(TMessageDao.getInstance(mActivity.getApplicationContext()).select(app.userInfo.getUid(),
						String.valueOf(System.currentTimeMillis()), String.valueOf(count)));
				// The refresh header is closed before the adapter redraws and the selection moves.
				mListView.onFinishRefresh();
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(data.size() - refreshPosition);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			data.clear();
			// The message that sent this broadcast may carry this very millisecond as its id.
			data.addAll(TMessageDao.getInstance(mActivity.getApplicationContext()).select(app.userInfo.getUid(),
					String.valueOf(System.currentTimeMillis() + 1), String.valueOf(count)));
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(data.size());
			// Only the not-empty case is handled, so an empty reload leaves the current hint and
			// content visibility unchanged.
			if (tvHint != null && data.size() > 0) {
				tvHint.setVisibility(View.GONE);
				tvHint.setText("暂无消息");
				vgContentLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (isMessageListingLast) {
			isMessageListing = true;
			// Calling onHiddenChanged directly restores the flag through the same path that a real
			// show or hide takes.
			onHiddenChanged(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// onHiddenChanged(true) clears the static flag while paused, and isMessageListingLast
		// remembers that it has to be set again on resume.
		if (isMessageListing) {
			isMessageListingLast = true;
			onHiddenChanged(true);
		} else {
			isMessageListingLast = false;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isMessageListing = !hidden;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isMessageListing = false;
		if (refreshReceiver != null) {
			mActivity.unregisterReceiver(refreshReceiver);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 第0项为列表头部，最后一项为列表底部
		if(position!=0 && position<=data.size()){
			// Only message types other than image and text that carry a non-empty link open the
			// in-app web page.
			if(!"image".equals(data.get(position-1).getType()) && !"text".equals(data.get(position-1).getType())
					&& !TextUtils.isEmpty(data.get(position-1).getLink())){
				ActivityJump.toAppWebActivity(mActivity, data.get(position-1).getLink(), "");
			}
		}
	}
}
