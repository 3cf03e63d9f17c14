/*
 * Opens a share to QQ or to Qzone from intent extras and closes itself once the SDK reports back.
 * The shareFlag extra chooses the target: 0, also the default, shares to QQ and 1 shares to Qzone,
 * while other values start no share. onActivityResult hands the SDK's reply to ShareUiListener,
 * which shows a toast, reports success or failure through the ShareCallBack singleton, and
 * finishes the activity.
 */
package com.ixvivel.libs.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.ixvivel.libs.share.ShareCallBack;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.tools.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareActivity extends Activity {

	private Tencent mTencent;

	private IUiListener tencentListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (mTencent == null) {
			// The SDK object must exist before either share method is called below.
			mTencent = Tencent.createInstance(ShareConstant.getInstance(getApplication()).getTencentAppId(), getApplicationContext());
		}
		int shareFlag = getIntent().getIntExtra("shareFlag", 0);	
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		String description = getIntent().getStringExtra("description");
		String imageUrl = getIntent().getStringExtra("imageUrl");
		// The listener must be in place before the share starts, because onActivityResult passes
		// it to the SDK.
		tencentListener = new ShareUiListener();
		if (shareFlag == 0) {
			QQShare(title, description, url, imageUrl);	
		}else if(shareFlag == 1){
			shareToQzone(title, description, url, imageUrl);
		}
	}

	/**
	 * Sends a text-and-image share to QQ; imageUrl is a single string used as the thumbnail, and
	 * appName comes from ShareConstant.
	 */
	public void QQShare(String title, String description, String url, String imageUrl) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);// 设置分享的类型，图文分享(普通分享)
		params.putString("title", title);// 标题
		params.putString("summary", description);
		params.putString("targetUrl", url);// 点击跳转网址
		params.putString("appName", ShareConstant.getInstance(getApplication()).getAppName());
		params.putString("imageUrl", imageUrl);// 缩略图地址
		mTencent.shareToQQ(this, params, tencentListener);
	}

	/**
	 *分享到qzone
	 */
	private void shareToQzone(String title, String description, String url, String imageUrl){
		final Bundle params = new Bundle();  
		params.putInt("req_type", 1);  
        params.putString("title", title);  
        params.putString("summary", description);  
        params.putString("targetUrl", url);  
        // Qzone takes its images as a string list, so the single URL is wrapped in a one-element
        // list.
        ArrayList<String> imageUrls = new ArrayList<String>();  
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(this, params, tencentListener);
	}

	/**
	 * 腾讯官方的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this hand-off the SDK never reaches ShareUiListener, and the activity would stay
		// open with no result.
		Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
	}

	/**
	 * Each of the three outcomes shows a toast, calls ShareCallBack and finishes; cancel counts as
	 * an error for the callback.
	 */
	private class ShareUiListener implements IUiListener {

		@Override
		public void onCancel() {
			ToastUtil.showToastLong(QQShareActivity.this, "\u5df2\u53d6\u6d88QQ\u5206\u4eab");
			ShareCallBack.getInstance().CallBackErr();
			finish();
		}

		@Override
		public void onComplete(Object response) {
			ToastUtil.showToastLong(QQShareActivity.this, "\u5df2\u6210\u529f\u5206\u4eab");
			ShareCallBack.getInstance().CallBackSucceed();
			finish();
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.showToastLong(QQShareActivity.this, "QQ\u5206\u4eab\u5931\u8d25");
			ShareCallBack.getInstance().CallBackErr();
			finish();
		}
	}
}
