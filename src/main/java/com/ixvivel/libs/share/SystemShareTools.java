/*
 * Hands content to other apps through intents. BrowserShare opens a URL with ACTION_VIEW. wxShare
 * and wxFirendsShare address WeChat's timeline and chat share screens by explicit component. Both
 * WeChat paths go through startWeixin, which starts the intent only if that component resolves and
 * otherwise shows a toast.
 */
package com.ixvivel.libs.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.ixvivel.libs.tools.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 通过系统分享把内容交给其它应用：浏览器打开链接，图片或文字发到微信
 */
public class SystemShareTools {
	private static final String WX_PACKAGE = "com.tencent.mm";
	// 微信朋友圈、发送给朋友的系统分享界面
	private static final String WX_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	private static final String WX_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";

	private static SystemShareTools instance;

	private SystemShareTools() {
	}

	/**
	 * The class holds no state, so the single instance only groups the methods.
	 */
	public static SystemShareTools getInstance() {
		if (instance == null) {
			synchronized (SystemShareTools.class) {
				if (instance == null) {
					instance = new SystemShareTools();
				}
			}
		}
		return instance;
	}

	/**
	 * 用浏览器打开链接
	 */
	public void BrowserShare(Activity activity, String url) {
		// Nothing checks that an app can handle the URL, and with no such app startActivity throws
		// ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}

	/**
	 * 把已下载的图片连同文字发到微信朋友圈
	 *
	 * @param filePaths 本地图片路径
	 * @param text      朋友圈文字
	 */
	public void wxShare(Activity activity, ArrayList<String> filePaths, String text) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (String path : filePaths) {
			// Each path becomes a file Uri, so the images must already be on local storage.
			uris.add(Uri.fromFile(new File(path)));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// The explicit component skips the system chooser and goes straight to WeChat's timeline
		// screen.
		intent.setComponent(new ComponentName(WX_PACKAGE, WX_TIMELINE_UI));
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.putExtra("Kdescription", text);
		startWeixin(activity, intent);
	}

	/**
	 * 把文字发给微信好友
	 */
	public void wxFirendsShare(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(WX_PACKAGE, WX_FRIEND_UI));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startWeixin(activity, intent);
	}

	private void startWeixin(Activity activity, Intent intent) {
		// resolveActivity returns null when the named component does not exist, as when WeChat is
		// not installed, so the toast is shown instead of a crash.
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			ToastUtil.showToastShort(activity, "您未安装微信客户端，无法进行分享");
			return;
		}
		activity.startActivity(intent);
	}
}
