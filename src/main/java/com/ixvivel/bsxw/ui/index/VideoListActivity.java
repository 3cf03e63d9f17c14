/*
 * Shows the paged videos of one channel passed in through the intent, under a title bar with the
 * channel's name. It sends a refresh for page 1 (tag 0) on creation, on pull-down and on retry,
 * and it appends further pages on pull-up (tag 1). The last requested page is kept in a counter
 * that a failed load-more steps back. Unlike the fragment tabs, it keeps no cache, so the empty
 * view shows the loading text until the first reply or an error arrives.
 */
package com.ixvivel.bsxw.ui.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BaseActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.index.VideoAdapter;
import com.ixvivel.bsxw.bean.index.Video;
import com.ixvivel.bsxw.bean.index.VideoChannel;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class VideoListActivity extends BaseActivity
{
	private JKYRefreshListView		listView;
	
	private VideoChannel			videoChannel;
	
	private int						page;
	
	private VideoAdapter			adapter;
	private List<Video>				data;
	
	private LinearLayout			viewNetError;
	private TextView				tvListTips;
	private TextView				tvReLoad;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.frag_video);
		setViews();
		sendRequest4VideoRefresh();
	}
	
	
	@Override
	protected void initVariable()
	{
		// The intent must carry a VideoChannel under "videoChannel". setTitleViews and both
		// requests read it, so a missing extra makes them throw.
		videoChannel = (VideoChannel) getIntent().getSerializableExtra("videoChannel");
	}
	
	
	@Override
	protected void setTitleViews()
	{
		titleText.setText(videoChannel.getName());
		titleIvRight.setVisibility(View.INVISIBLE);
	}
	
	
	@Override
	protected void setViews()
	{
		listView = (JKYRefreshListView) find(R.id.frag_tab_index_indicator_refreshlistview);
		adapter = new VideoAdapter(this, fBitmap, null);
		listView.setAdapter(adapter);
		
		viewNetError = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_net_error_layout, null);
		viewNetError.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tvListTips = (TextView) viewNetError.findViewById(R.id.tv_error_tips);
		tvReLoad = (TextView) viewNetError.findViewById(R.id.tv_error_btn);
		tvReLoad.setVisibility(View.GONE);
		tvListTips.setText("加载中…");
		tvReLoad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tvListTips.setText("加载中…");
				tvReLoad.setVisibility(View.GONE);
				sendRequest4VideoRefresh();
			}
		});
		((ViewGroup) listView.getParent()).addView(viewNetError);
		listView.setEmptyView(viewNetError);
		listView.getFooterView().getProgressCircleView().setImageResource(R.drawable.ic_listview_loading_100earn);
		
		listView.setPullableViewListener(new PullableViewListener()
		{
			public void onRefresh()
			{
				// Pull-down sends the refresh after a 1000 ms delay.
				listView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						sendRequest4VideoRefresh();
					}
				}, 1000);
			}
			
			
			public void onLoadMore()
			{
				sendRequest4VideoLoadMore();
			}
		});
		listView.setPullToRefreshEnable(true);
		// Load-more stays off until a reply shows that more items exist than are loaded.
		listView.setPullLoadEnable(false);
	}
	
	
	@Override
	protected void handleJson(String json, int which)
	{
		super.handleJson(json, which);
		if (which == 0)
		{
			JSONObject jo = JSONObject.parseObject(json);
			data = JSONArray.parseArray(jo.getString("list"), Video.class);
			
			// Load-more is enabled only for a non-empty first page shorter than "count", for
			// example 10 items of 25. The list goes to the adapter after this check.
			if (data.size() != 0 && data.size() < jo.getIntValue("count"))
				listView.setPullLoadEnable(true);
			else
				listView.setPullLoadEnable(false);
			
			adapter.setData(data);
		}
		else if (which == 1)// load more
		{
			JSONObject jo = JSONObject.parseObject(json);
			List<Video> addDatas = JSONArray.parseArray(jo.getString("list"), Video.class);
			
			// An empty or missing page ends paging even if the total has not reached "count".
			// Otherwise paging continues until the loaded total equals "count": 20 of 25 keeps it
			// on and 25 of 25 turns it off.
			if (addDatas != null && addDatas.size() > 0)
			{
				data.addAll(addDatas);
				if (data.size() != jo.getIntValue("count"))
					listView.setPullLoadEnable(true);
				else
					listView.setPullLoadEnable(false);
			}
			else
				listView.setPullLoadEnable(false);
			
			adapter.notifyDataSetChanged();
		}
		
	}
	
	
	@Override
	public void handleNetErr(Call call, Response response, Exception e, String url, boolean isCache, int which)
	{
		super.handleNetErr(call, response, e, url, isCache, which);
		if (which == 0)
		{
			if (viewNetError != null && tvReLoad != null && tvListTips != null)
			{
				viewNetError.setVisibility(View.VISIBLE);
				tvReLoad.setVisibility(View.VISIBLE);
				tvListTips.setText("网络出错\n请检查网络设置");
			}
		}
		else if (which == 1)
		{
			// Steps back the page raised by sendRequest4VideoLoadMore, so a retry requests the
			// page that failed.
			page--;
		}
	}
	
	
	@Override
	protected void handleResult400(String msg, int which)
	{
		super.handleResult400(msg, which);
		if (which == 0)
		{
			viewNetError.setVisibility(View.VISIBLE);
			tvReLoad.setVisibility(View.VISIBLE);
			tvListTips.setText("网络出错\n请检查网络设置");
		}
		else if (which == 1)
		{
			page--;
		}
	}
	
	
	private void sendRequest4VideoRefresh()
	{
		page = 1;
		RequestParams params = new RequestParams();
		// Each request filters by the channel id from the intent and sends the page number as a
		// string. The params are signed, and the result is reassigned before posting.
		params.put("cid", videoChannel.getId());
		params.put("page", page + "");
		params = OkHttpUtils.customSignRequestParamsBSXW(params);
		OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoUrl(), params, 0, this);
	}
	
	
	private void sendRequest4VideoLoadMore()
	{
		// The page is incremented before sending. After a refresh the page is 1, so the first
		// load-more asks for page 2.
		page++;
		RequestParams params = new RequestParams();
		params.put("cid", videoChannel.getId());
		params.put("page", page + "");
		params = OkHttpUtils.customSignRequestParamsBSXW(params);
		OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoUrl(), params, 1, this);
	}
	
	
	@Override
	public void onAfter(String result, Call call, Response response, Exception ex, int which)
	{
		super.onAfter(result, call, response, ex, which);
		if (which == 0)
		{
			// Ends whichever gesture issued the request, on success or failure.
			listView.onFinishRefresh();
		}
		else if (which == 1)
		{
			listView.onFinishLoadMore();
		}
	}
}
