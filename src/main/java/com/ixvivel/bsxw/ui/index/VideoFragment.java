/*
 * Shows one tab of a paged video list in a pull-to-refresh list. The "type" and "ext" fragment
 * arguments select the tab, and they decide both the cache key and the request filter.
 * onCreateView shows any cached first page and then refreshes. A refresh (tag 0) reloads page 1
 * and replaces both the list and the cache, while a pull-up load (tag 1) asks for the next page
 * and appends it. The shared page counter is raised before each load-more request and lowered when
 * that request fails, and onAfter ends the matching refresh or load-more animation.
 */
package com.ixvivel.bsxw.ui.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BaseFragment;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.index.VideoAdapter;
import com.ixvivel.bsxw.bean.index.Video;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class VideoFragment extends BaseFragment
{
	
	private JKYRefreshListView		listView;
	
	private String					type;
	/**
	 * Last page number requested; each refresh resets it to 1.
	 */
	private int						page;
	private String					cid;
	
	private VideoAdapter			adapter;
	private List<Video>				data;
	
	private String					videoListCache;
	
	private LinearLayout			viewNetError;
	private TextView				tvListTips;
	private TextView				tvReLoad;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		setContentViewRes(R.layout.frag_video);
		setViews();
		useCache();
		sendRequest4VideoRefresh();
		return fragmentView;
	}
	
	
	@Override
	protected void initVariable()
	{
		
	}
	
	
	@Override
	protected void setTitleViews()
	{
		titleLayout.setVisibility(View.GONE);
	}
	
	
	private void useCache()
	{
		// The key is suffixed with "type" and "cid" so each tab keeps its own cache. It is read after
		// setViews has set them; before that the suffix would be "nullnull".
		videoListCache = spHelper.getStringData("discoveryarticlelistcache" + type + cid, null);
		if (!TextUtils.isEmpty(videoListCache))
		{
			// Unlike the channel cache, this entry stores the whole reply, so the "list" field is
			// pulled out before parsing.
			data = JSONArray.parseArray(JSONObject.parseObject(videoListCache).getString("list"), Video.class);
			adapter.setData(data);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void setViews()
	{
		listView = (JKYRefreshListView) find(R.id.frag_tab_index_indicator_refreshlistview);
		adapter = new VideoAdapter(mActivity, fBitmap, "-2");
		
		viewNetError = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_net_error_layout, null);
		viewNetError.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tvListTips = (TextView) viewNetError.findViewById(R.id.tv_error_tips);
		tvReLoad = (TextView) viewNetError.findViewById(R.id.tv_error_btn);
		tvReLoad.setVisibility(View.GONE);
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
		
		listView.setAdapter(adapter);
		
		// The arguments are read here, after the list is set up and before useCache and the first
		// request use them. A fragment created without arguments throws at this line.
		type = getArguments().getString("type");
		cid = getArguments().getString("ext");
		listView.setPullableViewListener(new PullableViewListener()
		{
			public void onRefresh()
			{
				// The refresh is sent after a 1000 ms delay; onAfter closes the header when the
				// reply arrives.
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
		// Load-more starts disabled, and only handleJson switches it on once the server's count
		// shows that more items remain.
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
			adapter.setData(data);
			
			// The whole reply is cached under this tab's key, which is the form useCache reads
			// back.
			spHelper.setStringData("discoveryarticlelistcache" + type + cid, json);
			
			// Load-more is enabled only when page 1 has items and holds fewer than "count". For
			// example, 10 of 25 enables it, while 25 of 25 or 0 items disables it.
			if (data.size() != 0 && data.size() < jo.getIntValue("count"))
				listView.setPullLoadEnable(true);
			else
				listView.setPullLoadEnable(false);
			
			adapter.notifyDataSetChanged();
		}
		else if (which == 1)// load more
		{
			JSONObject jo = JSONObject.parseObject(json);
			List<Video> addDatas = JSONArray.parseArray(jo.getString("list"), Video.class);
			// A response with no "list" adds nothing. Throws if load-more runs before any refresh
			// set "data"; VideoListActivity checks for this.
			if (addDatas != null)
				data.addAll(addDatas);
			// Here load-more stays on while the loaded total differs from "count". With 25
			// expected, reaching 20 keeps it on and reaching 25 turns it off.
			if (data.size() != jo.getIntValue("count"))
				listView.setPullLoadEnable(true);
			else
				listView.setPullLoadEnable(false);
			
			adapter.notifyDataSetChanged();
		}
		
	}
	
	
	@Override
	public void onAfter(String result, Call call, Response response, Exception ex, int which)
	{
		super.onAfter(result, call, response, ex, which);
		if (which == 0)
		{
			// Tag 0 closes the pull-down header and tag 1 closes the footer, whatever the outcome
			// of the request.
			listView.onFinishRefresh();
		}
		else if (which == 1)
		{
			listView.onFinishLoadMore();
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
			// Undoes the increment from sendRequest4VideoLoadMore so the next pull asks for the
			// same page again. For example, page goes from 1 to 2 for the request and back to 1 on
			// failure.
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
		// For an "order" tab the "ext" value is sent as the "type" filter; any other tab sends it
		// as "cid".
		if ("order".equals(type))
		{
			params.put("type", cid);
		}
		else
		{
			params.put("cid", cid);
		}
		params.put("page", page + "");
		params = OkHttpUtils.customSignRequestParamsBSXW(params);
		OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoUrl(), params, 0, this);
	}
	
	
	private void sendRequest4VideoLoadMore()
	{
		// The page is raised before the request so that it names the page being fetched; the
		// failure handlers lower it again.
		page++;
		RequestParams params = new RequestParams();
		if ("order".equals(type))
		{
			params.put("type", cid);
		}
		else
		{
			params.put("cid", cid);
		}
		params.put("page", page + "");
		params = OkHttpUtils.customSignRequestParamsBSXW(params);
		OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoUrl(), params, 1, this);
	}
	
}
