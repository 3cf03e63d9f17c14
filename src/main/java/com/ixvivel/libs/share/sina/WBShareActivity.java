/*
 * Builds a Weibo post from intent extras and sends it through the Weibo client, or through the SDK
 * web path when no client is installed, then reports the outcome through ShareCallBack and the
 * activity result. onCreate copies the content flags and strings into fields, and on a fresh start
 * sendMessage picks a multi-object request for newer clients or no client, or a single-object
 * request for older ones. The client's reply comes back through onNewIntent, or through the launch
 * intent after recreation, into handleWeiboResponse, which calls onResponse to map the code to
 * toast, result and callback before finishing. The get*Obj helpers all read the shared media
 * fields, and imageShare serves both as the posted image and as every thumbnail.
 */
package com.ixvivel.libs.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.ixvivel.libs.share.ShareCallBack;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 新浪微博分享到微博界面
 */

public class WBShareActivity extends Activity implements IWeiboHandler.Response {
	private String appUrl;
	private String appUrlTitle;
	private String textShareContent;

	/**
	 * Used both as the image to post and as the thumbnail path for each media object.
	 */
	private String imageShare;  //图片路径

	//提供对多媒体信息的基本描述
	private String mediaTitle;
	private String mediaDescription;
	private String actionUrl;

	/**
	 * dataUrl, dataHdUrl and duration are read only by the music, video and voice builders.
	 */
	private String dataUrl;
	private String dataHdUrl;
	private int duration;

	/**
	 * Compared against 10351 in sendMessage to choose between the multi-object and single-object
	 * requests.
	 */
	private int supportApiLevel;
	private boolean isInstalledWeibo;

	/**
	 * Each flag comes from a boolean extra of the same name and defaults to false when absent.
	 */
	private boolean hasText;  // 分享的内容是否包含文本
	private boolean hasImage;
	private boolean hasWebpage;
	private boolean hasMusic;
	private boolean hasVideo;
	private boolean hasVoice;

	private IWeiboShareAPI mWeiboShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, ShareConstant.getInstance(getApplication()).getSinaAppid());
		// Registration runs before both the response handling and the sending below, which use
		// this same instance.
		mWeiboShareAPI.registerApp();  //注册到新浪微博客户端的应用信息

		// When the activity is recreated, the Intent that launched it may already hold the
		// client's response, so it is handled instead of running the share flow again.
		if (savedInstanceState != null) {
			// After recreation the launch intent may already hold the client's reply, so it is
			// handled here rather than sending again.
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled(); //判断手机是否安装了微博客户端
		supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();  // 获取微博客户端集成sdk的版本号

		Intent intent_data = getIntent();

		hasText = intent_data.getBooleanExtra("hasText", false);
		hasImage = intent_data.getBooleanExtra("hasImage", false);
		hasWebpage = intent_data.getBooleanExtra("hasWebpage", false);
		hasMusic = intent_data.getBooleanExtra("hasMusic", false);
		hasVideo = intent_data.getBooleanExtra("hasVideo", false);
		hasVoice = intent_data.getBooleanExtra("hasVoice", false);

		appUrl = intent_data.getStringExtra("appUrl");
		appUrlTitle = intent_data.getStringExtra("appUrlTitle");
		textShareContent = intent_data.getStringExtra("textShareContent");
		// Defaulting to "" keeps String.format in getSharedText from writing the word null for
		// missing content.
		if(textShareContent == null) textShareContent = "";

		imageShare = intent_data.getStringExtra("imageShare");

		mediaTitle = intent_data.getStringExtra("mediaTitle");
		mediaDescription = intent_data.getStringExtra("mediaDescription");
		actionUrl = intent_data.getStringExtra("actionUrl");

		dataUrl = intent_data.getStringExtra("dataUrl");
		dataHdUrl = intent_data.getStringExtra("dataHdUrl");

		// A missing duration extra becomes 0 in every media object.
		duration = intent_data.getIntExtra("duration", 0);

		// 发送消息
		if (savedInstanceState == null) {
			// Runs only on a fresh start; on recreation the earlier response handling takes its
			// place, so one share is never sent twice.
			sendMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
		}
	}

	/**
	 * 微博客户端返回执行
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从微博客户端返回数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 微博客户端与我们的分享程序交互时调用
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 map to success, cancel and failure; any other code sets no result and
		// fires no callback, yet the activity still finishes below.
		switch (baseResp.errCode) {
			case 0: // 分享成功
				ToastUtil.showToastLong(this, "已成功分享到新浪微博");
				setResult(RESULT_OK);
				ShareCallBack.getInstance().CallBackSucceed();
				break;
			case 1: // 分享取消
				ToastUtil.showToastLong(this, "已取消分享到新浪微博");
				setResult(RESULT_CANCELED);
				ShareCallBack.getInstance().CallBackErr();
				break;
			case 2: // 分享失败
				ToastUtil.showToastLong(this, "分享到新浪微博失败");
				ZLog.e("新浪微博分享失败：" + baseResp.errMsg);
				setResult(RESULT_CANCELED);
				ShareCallBack.getInstance().CallBackErr();
				break;
		}

		finish();
	}

	/** 发送消息
	 * 校验
	 */
	private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {

		// With no client installed the multi-object request goes through the web path in
		// sendMultiMessage; an installed client that lacks SDK support gets a toast and an
		// immediate finish with no callback.
		if (isInstalledWeibo) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				// 查看微博客户端支持的分享的类型
				if (supportApiLevel >= 10351) {
					sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
				} else {
					// Older clients take a single object only, so voice is not passed here at all.
					sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
				}
			} else {
				ZLog.d("sina", "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本");
				Toast.makeText(this, "该版本微博客户端不支持分享或微博客户端未安装或微博客户端是非官方版本", Toast.LENGTH_LONG).show();
				finish();
			}
		}else {
			sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
		}
	}

	/**
	 * 新接口分享实现
	 *             @param hasText    分享内容是否有文字
	 *             @param hasImage   分享内容是否有图片、
	 *             @param hasWebpage   分享内容是否有链接
	 *             多媒体对象（网页、音乐、视频、语音）只保留最后设置的一种。
	 *             注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息（图文一起分享）
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); //初始化微博的分享消息
		if (hasText) {
			// The text object's template depends on every flag, so media shares get a different
			// caption from plain text or image shares.
			weiboMessage.textObject = getTextObj(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
		}

		// The image is attached only when a path was supplied; BitmapFactory.decodeFile returns
		// null for a file it cannot decode, and that null is passed on.
		if (hasImage && !TextUtils.isEmpty(imageShare)) { //设置图片
			weiboMessage.imageObject = getImageObj(imageShare);
		}

		if(hasWebpage){	//第三方网页
			// Every media flag writes the same mediaObject field, so the last one set wins in the
			// order webpage, music, video, voice; with hasWebpage and hasVideo both true, only the
			// video object is sent.
			weiboMessage.mediaObject = getWebpageObj(imageShare);
		}

		if(hasMusic){ //音乐
			weiboMessage.mediaObject = getMusicObj(imageShare);
		}

		if(hasVideo){ //视频
			weiboMessage.mediaObject = getVideoObj(imageShare);
		}

		if(hasVoice){ //语音
			weiboMessage.mediaObject = getVoiceObj(imageShare);
		}

		// 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 发送请求消息到微博，唤起微博分享界面
		if(isInstalledWeibo){
			mWeiboShareAPI.sendRequest(this, request);
		}else{
			AuthInfo authInfo = new AuthInfo(this,  ShareConstant.getInstance(getApplication()).getSinaAppid(),
					ShareConstant.getInstance(getApplication()).getSinaRedirectURL(),
					ShareConstant.getInstance(getApplication()).getSinaScope());
			// With nothing stored the token stays "", leaving the SDK to sign the user in through
			// authInfo before posting.
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}

			// Only a successful sign-in is handled: onWeiboException and onCancel do nothing, so
			// those outcomes report nothing through ShareCallBack here.
			mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

				@Override
				public void onWeiboException( WeiboException arg0 ) {

				}

				@Override
				public void onComplete( Bundle bundle ) {
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					// The new token is stored so later shares without a client can pass it
					// straight to sendRequest.
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
					ZLog.d("sina", "onAuthorizeComplete");
				}

				@Override
				public void onCancel() {

				}
			});
		}
	}

	/**
	 * 老接口分享实现，只能发送一个消息对象
	 * @param hasText  分享内容是否有文字
	 * @param hasImage  分享内容是否有图片、
	 * @param hasWebpage 分享内容是否有链接
	 * @param hasMusic
	 * @param hasVideo
	 *            后设置的消息对象会覆盖前面设置的。
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
		WeiboMessage weiboMessage = new WeiboMessage();

		// This message holds one object, so each later assignment replaces the earlier one; with
		// hasText and hasImage both true only the image is sent.
		if (hasText) {
			/**设置文本对象**/
			weiboMessage.mediaObject = getTextObj(hasText, hasImage, hasWebpage, hasMusic, hasVideo, false);
		}

		if (hasImage && !TextUtils.isEmpty(imageShare)) {
			/**从文件路径获取图片**/
			weiboMessage.mediaObject = getImageObj(imageShare);
		}

		if(hasWebpage){
			weiboMessage.mediaObject = getWebpageObj(imageShare);
		}

		if(hasMusic){
			weiboMessage.mediaObject= getMusicObj(imageShare);
		}

		if(hasVideo){
			weiboMessage.mediaObject = getVideoObj(imageShare);
		}

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());  //用transaction唯一标识一个请求
		request.message = weiboMessage;

		// 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * 获取分享的文本模板。
	 * @return
	 */
	private String getSharedText(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice){

		// This default caption is used when none of the flags are set.
		String format = "我正在使用"+ShareConstant.getInstance(getApplication()).getAppName()+"分享微博";//format：格式layout
		String text = format;

		if(hasText || hasImage){
			// %3$s is the shared text, %1$s the link title, %4$s the app name and %2$s the link;
			// with content "Hi", title "T", app "A" and url "u" the result is "Hi【T】（分享自A u）".
			format = "%3$s【%1$s】（分享自%4$s %2$s）";
			text = String.format(format, appUrlTitle, appUrl, textShareContent, ShareConstant.getInstance(getApplication()).getAppName());
		}

		if(hasWebpage){  //媒体信息
			format = "%3$s【%1$s】（分享自%4$s %2$s）";
			text = String.format(format, appUrlTitle, appUrl, textShareContent, ShareConstant.getInstance(getApplication()).getAppName());
		}

		// Checked last, so it overrides the earlier templates; the same inputs give "Hi T（分享自 A
		// u）".
		if(hasMusic || hasVideo || hasVoice){
			format = "%3$s %1$s（分享自 %4$s %2$s）";
			text = String.format(format, appUrlTitle, appUrl, textShareContent, ShareConstant.getInstance(getApplication()).getAppName());
		}

		return text;
	}

	/**
	 * 创建文本消息对象。
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(boolean hasText,boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		TextObject textObject = new TextObject();

		//设置 分享的内容
		textObject.text = getSharedText(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);

		return textObject;
	}

	/**
	 * 从文件路径获取图片   图片消息
	 *
	 * @return 多媒体（图片）消息对象。
	 */
	private ImageObject getImageObj(String imagePath){

		ImageObject imageObject = new ImageObject();

		// decodeFile yields null for an unreadable or undecodable path, and that null goes
		// straight into the image object.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		imageObject.setImageObject(bitmap);

		return imageObject;
	}

	/**
	 * WebpageObject能够传递的是“多媒体信息”
	 */
	private WebpageObject getWebpageObj(String imagePath) {
		WebpageObject mediaObject = new WebpageObject();

		//id标示
		mediaObject.identify = Utility.generateGUID();

		//标题
		mediaObject.title = mediaTitle;

		//描述
		mediaObject.description = mediaDescription;

		//缩略图
		if (!TextUtils.isEmpty(imagePath)) {
			// No thumbnail is set when the path is empty, so the media object is sent without one.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			mediaObject.setThumbImage(bitmap);
		}

		//用户点击消息体后打开的页面地址
		mediaObject.actionUrl = actionUrl;

		//默认文案
		mediaObject.defaultText = "Webpage 默认文案";

		return mediaObject;
	}

	/**
	 *  MusicObject能够传递的是“多媒体信息”
	 */
	private MusicObject getMusicObj(String imagePath) {
		MusicObject musicObject = new MusicObject();

		//id标示
		musicObject.identify = Utility.generateGUID();

		//标题
		musicObject.title = mediaTitle;

		//描述
		musicObject.description = mediaDescription;

		//缩略图
		if (!TextUtils.isEmpty(imagePath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			musicObject.setThumbImage(bitmap);
		}

		//页面地址
		musicObject.actionUrl = actionUrl;

		// 音乐链接地址
		musicObject.dataUrl = dataUrl;

		// 音乐高清链接地址
		musicObject.dataHdUrl = dataHdUrl;

		//音乐时长
		musicObject.duration = duration;

		//默认文案
		musicObject.defaultText = "Music 默认文案";

		return musicObject;
	}

	/**
	 *  VideoObject能够传递的是“多媒体信息”
	 */
	private VideoObject getVideoObj(String imagePath) {
		VideoObject videoObject = new VideoObject();

		//id标示
		videoObject.identify = Utility.generateGUID();

		//标题
		videoObject.title = mediaTitle;

		//描述
		videoObject.description = mediaDescription;

		//缩略图
		if (!TextUtils.isEmpty(imagePath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			videoObject.setThumbImage(bitmap);
		}

		//页面地址
		videoObject.actionUrl = actionUrl;

		// 视频链接地址
		videoObject.dataUrl = dataUrl;

		// 视频高清链接地址
		videoObject.dataHdUrl = dataHdUrl;

		//视频时长
		videoObject.duration = duration;

		//默认文案
		videoObject.defaultText = "Vedio 默认文案";

		return videoObject;
	}

	/**
	 *  VoiceObject能够传递的是“多媒体信息”
	 */
	private VoiceObject getVoiceObj(String imagePath) {
		VoiceObject voiceObject = new VoiceObject();

		//id标示
		voiceObject.identify = Utility.generateGUID();

		//标题
		voiceObject.title = mediaTitle;

		//描述
		voiceObject.description = mediaDescription;

		//缩略图
		if (!TextUtils.isEmpty(imagePath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			voiceObject.setThumbImage(bitmap);
		}

		//页面地址
		voiceObject.actionUrl = actionUrl;

		// 声音链接地址
		voiceObject.dataUrl = dataUrl;

		// 声音高清链接地址
		voiceObject.dataHdUrl = dataHdUrl;

		//声音时长
		voiceObject.duration = duration;

		//默认文案
		voiceObject.defaultText = "Voice 默认文案";

		return voiceObject;
	}

	/**
	 * activity请求的返回码，取消时结束分享
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any cancelled result from an activity started here ends the share with the error
		// callback; other result codes do nothing in this method.
		if (resultCode == this.RESULT_CANCELED) { //返回码是：0
			ToastUtil.showToastLong(this, "已取消分享到新浪微博");
			ShareCallBack.getInstance().CallBackErr();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only the text fields and the image path are released here; the media fields keep their
		// values.
		appUrl = null;
		appUrlTitle = null;
		textShareContent = null;

		imageShare = null;
	}
}
