/*
 * Shows a grid of video channels. onCreateView builds the grid and its empty view, fills the grid
 * from the channel list saved in shared preferences, then posts a request tagged 0 for a fresh
 * list. handleJson parses the reply's "list" array into VideoChannel beans, saves that array
 * string under the same preference key and hands the list to the adapter. The network-error and
 * result-400 handlers turn the empty view into a retry prompt.
 */
package com.ixvivel.bsxw.ui.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BaseFragment;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.index.VideoChannelAdapter;
import com.ixvivel.bsxw.bean.index.VideoChannel;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class VideoChannelFragment extends BaseFragment
{
	
	private GridView						listView;
	private VideoChannelAdapter				adapter;
	private List<VideoChannel>				data;
	private String							videoChannelCache;
	private LinearLayout					viewNetError;
	private TextView						tvListTips;
	private TextView						tvReLoad;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		setContentViewRes(R.layout.frag_video_channel);
		// setViews must run before useCache, because useCache hands cached data to the adapter
		// that setViews creates. The cached grid shows at once, and the request replaces it when
		// the reply arrives.
		setViews();
		useCache();
		sendRequest4GetVideoChannel();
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
		// The cache holds only the JSON array of channels, not the whole reply, so it parses
		// straight into the list. An empty or absent entry leaves the adapter empty, and the
		// loading view shows.
		videoChannelCache = spHelper.getStringData("indexVideoChannelCache", null);
		if (!TextUtils.isEmpty(videoChannelCache))
		{
			data = JSONArray.parseArray(videoChannelCache, VideoChannel.class);
			adapter.setData(data);
		}
	}
	
	
	@Override
	protected void setViews()
	{
		listView = (GridView) find(R.id.frag_video_channel_gv);
		adapter = new VideoChannelAdapter(mActivity, fBitmap);
		
		// The error layout is inflated with no parent and then added to the grid's own parent, so
		// setEmptyView can show it in the grid's place while the adapter has no items. It starts
		// with the loading text and the retry button hidden.
		viewNetError = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_net_error_layout, null);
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
				// Retry puts the empty view back into its loading state before sending the same
				// request again.
				tvListTips.setText("加载中…");
				tvReLoad.setVisibility(View.GONE);
				sendRequest4GetVideoChannel();
			}
		});
		((ViewGroup) listView.getParent()).addView(viewNetError);
		listView.setEmptyView(viewNetError);
		
		listView.setAdapter(adapter);
	}
	
	
	@Override
	protected void handleJson(String json, int which)
	{
		super.handleJson(json, which);
		if (which == 0)
		{
			JSONObject jo = JSONObject.parseObject(json);
			data = JSONArray.parseArray(jo.getString("list"), VideoChannel.class);
			
			// Saving only the "list" value keeps the array-only format that useCache parses.
			spHelper.setStringData("indexVideoChannelCache", jo.getString("list"));
			
			adapter.setData(data);
		}
		
	}
	
	
	@Override
	public void handleNetErr(Call call, Response response, Exception e, String url, boolean isCache, int which)
	{
		super.handleNetErr(call, response, e, url, isCache, which);
		// Only a failure of the tag-0 channel request changes the view; the base handler runs
		// first for every tag.
		if (which == 0)
		{
			if (viewNetError != null && tvReLoad != null && tvListTips != null)
			{
				viewNetError.setVisibility(View.VISIBLE);
				tvReLoad.setVisibility(View.VISIBLE);
				tvListTips.setText("网络出错\n请检查网络设置");
			}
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
	}
	
	
	private void sendRequest4GetVideoChannel()
	{
		RequestParams params = new RequestParams();
		// The channel list is always requested with cid "2". The params are signed before the
		// post, and tag 0 routes the reply to handleJson and the error handlers above.
		params.put("cid", "2");
		OkHttpUtils.customSignRequestParamsBSXW(params);
		OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoChannelUrl(), params, 0, this);
	}
	
}
