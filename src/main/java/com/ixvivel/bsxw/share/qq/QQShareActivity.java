/*
 * Takes share data from intent extras, builds a parameter Bundle and passes it to the Tencent SDK
 * to share to QQ or to Qzone. onCreate picks the target from the shareFlag extra, and a share
 * method fills the Bundle. The SDK's result comes back through onActivityResult, which forwards it
 * to the same ShareUiListener. That listener shows a toast and closes the activity, and on success
 * it also sends a broadcast.
 */
package com.ixvivel.bsxw.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.common.Constants;
import com.ixvivel.libs.tools.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareActivity extends Activity {

	private Tencent mTencent;

	private final String defaultImageUrl = "";

	private IUiListener tencentListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is added, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		// mTencent starts null in every new instance, so the SDK entry point is created once per
		// activity.
		if (mTencent == null) mTencent = Tencent.createInstance(Constants.TencentAppId, this.getApplicationContext());
		int flag = getIntent().getIntExtra("shareFlag", 0);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		String description = getIntent().getStringExtra("description");
		String imageUrl = getIntent().getStringExtra("imageUrl");
		// Created before either share call because both share methods and onActivityResult use
		// this one instance.
		tencentListener = new ShareUiListener();
		// shareFlag 0, which is also the value when the extra is missing, shares to QQ and 1
		// shares to Qzone; any other value starts no share.
		if (flag == 0) {
			QQShare(title, description, url, imageUrl);
		} else if (flag == 1) {
			shareToQzone(title, description, url, imageUrl);
		}
	}

	public void QQShare(String title, String description, String url, String imageUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		params.putString("appName", getResources().getString(R.string.app_name));
		params.putString("imageUrl", (TextUtils.isEmpty(imageUrl) || !imageUrl.contains("http://")) ? defaultImageUrl : imageUrl);
		mTencent.shareToQQ(this, params, tencentListener);
	}

	/**
	 * 分享到Qzone
	 */
	private void shareToQzone(String title, String description, String url, String imageUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		// Qzone takes a list of image URLs; exactly one entry is added, chosen by the same rule as
		// in QQShare.
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("http://")) imageUrls.add(imageUrl);
		else imageUrls.add(defaultImageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(this, params, tencentListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the SDK's returned result to tencentListener so its callbacks fire.
		Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
		if (mTencent != null) QQShareActivity.this.finish();
	}

	private class ShareUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			ToastUtil.showToastLong(QQShareActivity.this, "已成功分享");
			// Other components can register for this action to learn that a share succeeded.
			sendBroadcast(new Intent("action_share_success_for_bsxw"));
			QQShareActivity.this.finish();
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.showToastLong(QQShareActivity.this, "QQ分享失败");
			QQShareActivity.this.finish();
		}

		@Override
		public void onCancel() {
			ToastUtil.showToastLong(QQShareActivity.this, "已取消QQ分享");
			QQShareActivity.this.finish();
		}

	}

}
