/*
 * Opens the app's screens from a calling activity. Each static method builds an explicit Intent
 * for one target activity, packs its arguments as extras under fixed keys, and starts it. The
 * class holds no state, so its methods can be called in any order. Some targets are started with
 * startActivityForResult, so their outcome returns to the caller's onActivityResult; the others
 * are started without a result. An extra can only be read back under the exact key used here, so a
 * key changed on one side alone breaks the hand-off.
 */
package com.ixvivel.bsxw.ui;

import android.app.Activity;
import android.content.Intent;

import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.bean.index.VideoChannel;
import com.ixvivel.bsxw.ui.account.PhoneLoginActivity;
import com.ixvivel.bsxw.ui.index.VideoDetailActivity;
import com.ixvivel.bsxw.ui.index.VideoListActivity;
import com.ixvivel.bsxw.ui.index.VideoSearchActivity;
import com.ixvivel.bsxw.ui.record.MVUploadManageActivity;
import com.ixvivel.bsxw.ui.record.RecordActivity;
import com.ixvivel.bsxw.ui.record.SelectFrontCoverActivity;
import com.ixvivel.bsxw.ui.record.VideoPreviewActivity;
import com.ixvivel.bsxw.ui.record.VideoTagActivity;
import com.ixvivel.libs.tools.TimeUtil;

public class ActivityJump {

	public static void toLoadingAndLogin(Activity mActivity, boolean isLogin) {
		Intent intent = new Intent(mActivity, LoadingActivity.class);
		intent.putExtra("islogin", isLogin);
		mActivity.startActivity(intent);
	}

	public static void toPhoneLogin(Activity mActivity) {
		mActivity.startActivity(new Intent(mActivity, PhoneLoginActivity.class));
	}

	public static void toMain(Activity mActivity, int position) {
		Intent intent = new Intent(mActivity, MainActivity.class);
		// The tab index travels unchanged under "tabPosition"; for example, PhoneLoginActivity
		// passes 0 after a successful login.
		intent.putExtra("tabPosition", position);
		mActivity.startActivity(intent);
	}

	/**
	 * 跳转浏览器
	 * 
	 * @param mActivity
	 * @param link
	 * @param title
	 */
	public static void toAppWebActivity(Activity mActivity, String link, String title) {
		Intent it = new Intent(mActivity, APPWebActivity.class);
		// The title may be null, as DialogMsgShowActivity passes it, and putExtra then stores a
		// null under "title".
		it.putExtra("link", link);
		it.putExtra("title", title);
		mActivity.startActivity(it);
	}



	/**
	 * 视频详情页
	 * 
	 * @param mActivity
	 * @param id
	 * @param title
	 * @param type
	 * @param videourl
	 * @param videoCover
	 * @param weburl
	 * @param duration
	 * @param tag
	 * @param resolution
	 */
	public static void toVideoDetail(Activity mActivity, String id, String title, String type, String videourl, String videoCover, String weburl, int duration,
			String tag, String resolution) {
		// The detail screen opens only when TimeUtil.invalidClickInterval(500) returns false. When
		// it returns true the call does nothing, and the caller gets no sign that the jump was
		// skipped.
		if (!TimeUtil.invalidClickInterval(500)) {
			Intent it = new Intent(mActivity, VideoDetailActivity.class);
			it.putExtra("id", id);
			it.putExtra("title", title);
			it.putExtra("type", type);
			it.putExtra("video_url", videourl);
			it.putExtra("video_cover", videoCover);
			it.putExtra("web_url", weburl);
			it.putExtra("duration", duration);
			it.putExtra("tag", tag);
			it.putExtra("resolution", resolution);
			// Request code 100 is also used by toSelectFrontCover and toVideoTag, so a caller that
			// starts more than one of these sees the same code in onActivityResult.
			mActivity.startActivityForResult(it, 100);
		}
	}

	/**
	 * 视频列表页
	 * 
	 * @param mActivity
	 * @param videoChannel
	 */
	public static void toVideoList(Activity mActivity, VideoChannel videoChannel) {
		Intent it = new Intent(mActivity, VideoListActivity.class);
		it.putExtra("videoChannel", videoChannel);
		mActivity.startActivity(it);
	}

	/**
	 * 视频搜索页
	 * 
	 * @param mActivity
	 */
	public static void toVideoSearch(Activity mActivity) {
		Intent it = new Intent(mActivity, VideoSearchActivity.class);
		mActivity.startActivity(it);
	}
	
	/**
	 * 视频录制
	 * @param mActivity
	 * @param tag
	 */
	public static void toVideoRecord(Activity mActivity, String tag){
		Intent intent = new Intent(mActivity, RecordActivity.class);
		intent.putExtra("tag", tag);
		mActivity.startActivity(intent);
	}
	
	/**
	 * 选择封面
	 * @param mActivity
	 * @param videoPath
	 * @param md5
	 * @param tag
	 */
	public static void toSelectFrontCover(Activity mActivity, String videoPath, String md5, String tag){
		Intent intent = new Intent(mActivity, SelectFrontCoverActivity.class);
		// The video path is stored under "output", the same key toVideoPreview uses, next to the
		// md5 and the tag.
		intent.putExtra("output", videoPath);
		intent.putExtra("md5", md5);
		intent.putExtra("tag", tag);
		mActivity.startActivityForResult(intent, 100);
	}
	
	/**
	 * 视频标签
	 * @param mActivity
	 * @param tag
	 */
	public static void toVideoTag(Activity mActivity, String tag){
		Intent intent = new Intent(mActivity, VideoTagActivity.class);
		intent.putExtra("tag", tag);
		mActivity.startActivityForResult(intent, 100);
	}
	
	/**
	 * 预览界面
	 * @param mActivity
	 * @param videoPath
	 * @param tag
	 * @param requestCode
	 */
	public static void toVideoPreview(Activity mActivity, String videoPath, String tag, int requestCode){
		Intent intent = new Intent(mActivity, VideoPreviewActivity.class);
		intent.putExtra("output", videoPath);
		intent.putExtra("tag", tag);
		// Unlike the other jumps that start for a result, this one takes its request code from the
		// caller.
		mActivity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 上传管理页面
	 * @param mActivity
	 * @param path
	 */
	public static void toMVUploadManage(Activity mActivity, String path) {
		Intent intent = new Intent(mActivity, MVUploadManageActivity.class);
		// The path goes under the key "fliePath" exactly as written.
		intent.putExtra("fliePath", path);
		mActivity.startActivity(intent);
	}
	
	/**
	 * 跳转网页
	 * @param mActivity
	 * @param link
	 * @param title
	 */
	public static void toAppWebview(Activity mActivity, String link, String title) {
		// Builds the same "link" and "title" extras for APPWebActivity as toAppWebActivity does.
		Intent it = new Intent(mActivity, APPWebActivity.class);
		it.putExtra("link", link);
		it.putExtra("title", title);
		mActivity.startActivity(it);
	}
}
