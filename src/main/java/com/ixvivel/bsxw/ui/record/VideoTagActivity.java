/*
 * Shows a grid of video tags fetched from the server and returns the tapped one to the caller as
 * the "tag" extra with RESULT_OK. initVariable reads the previously chosen tag and sends the
 * request. handleJson case 0 parses the response as a JSON array of strings into tagList,
 * refreshes the adapter and highlights the earlier tag if it is present.
 */
package com.ixvivel.bsxw.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvivel.bsxw.BaseActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.record.VideoTagAdapter;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择视频标签
 *
 */
public class VideoTagActivity extends BaseActivity {
	private GridView gvTag;
	private VideoTagAdapter adapter;
	private String mTag;
	/**
	 * The adapter shares this list, so filling it and calling notifyDataSetChanged updates the
	 * grid.
	 */
	private List<String> tagList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.activity_video_tag);
		setViews();
		if (vgSuspendLayout != null) {
			vgSuspendLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initVariable() {
		mTag = getIntent().getStringExtra("tag");
		sendRequest4Tag();
	}

	@Override
	protected void setTitleViews() {
		titleIvRight.setVisibility(View.GONE);
		titleText.setText("选择标签");
	}

	@Override
	protected void setViews() {
		gvTag = (GridView) find(R.id.gv_tag);
		adapter = new VideoTagAdapter(this, tagList);
		gvTag.setAdapter(adapter);
		gvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectPosition(position);
				// The tapped tag is sent back in the result intent and the activity closes at
				// once.
				mTag = tagList.get(position);
				Intent intent = new Intent();
				intent.putExtra("tag", mTag);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void sendRequest4Tag() {
		// isRequesting[0] prevents a duplicate fetch.
		if (!isRequesting[0]) {
			isRequesting[0] = true;
			String url = app.urls.getUploadVideoTag();
			RequestParams params = new RequestParams();
			params = OkHttpUtils.customSignRequestParamsBSXW(params);
			// Request id 0 routes the response to handleJson case 0; the only parameters sent are
			// the signing ones.
			OkHttpUtils.postCustomFixedParams(url, params, 0, this);
		}
	}

	@Override
	protected void handleJson(String json, int which) {
		super.handleJson(json, which);
		switch (which) {
		case 0:
			try {
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					// Entries are appended without clearing the list, so a second response would
					// duplicate them.
					tagList.add(jsonArray.getString(i));
				}
				adapter.notifyDataSetChanged();
				// 勾选传入的上一次的标签
				if (!TextUtils.isEmpty(mTag)) {
					for (int i = 0; i < tagList.size(); i++) {
						// Uses an exact, case-sensitive match; the first match wins, and if
						// nothing matches, nothing is selected.
						if (tagList.get(i).equals(mTag)) {
							adapter.setSelectPosition(i);
							break;
						}
					}
				}
			} catch (JSONException e) {
				// A malformed response is only logged, and entries parsed before the error stay in
				// the list.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
