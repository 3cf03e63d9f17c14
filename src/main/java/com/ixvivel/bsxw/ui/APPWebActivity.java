package com.ixvivel.bsxw.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BaseActivity;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.ParamsInfo;
import com.ixvivel.bsxw.bean.VersionBean;
import com.ixvivel.bsxw.bean.XNChat;
import com.ixvivel.bsxw.common.Constants;
import com.ixvivel.bsxw.database.TXNMsgListDao;
import com.ixvivel.bsxw.utils.ShareTools;
import com.ixvivel.bsxw.utils.alipay.AlipayUtil;
import com.ixvivel.bsxw.utils.alipay.PayResult;
import com.ixvivel.bsxw.wxapi.WXPayUtil;
import com.ixvivel.bsxw.wxapi.WXUtil;
import com.ixvivel.libs.des.DesUtil;
import com.ixvivel.libs.photos.DialogForImage;
import com.ixvivel.libs.photos.PhotosUtil;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.share.ShareInterface;
import com.ixvivel.libs.tools.AnimUtil;
import com.ixvivel.libs.tools.CheckAudioPermission;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.FileUtil;
import com.ixvivel.libs.tools.GetDeviceUniqueIDUtil;
import com.ixvivel.libs.tools.ImageBigerDialog;
import com.ixvivel.libs.tools.ImageUtil;
import com.ixvivel.libs.tools.ManifestUtil;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.libs.tools.PackageUtil;
import com.ixvivel.libs.tools.PhoneParams;
import com.ixvivel.libs.tools.SDCardHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.Utils;
import com.ixvivel.libs.tools.VersionUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;
import com.ixvivel.libs.views.pullableview.PullableWebView;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.FileCallBack;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Expects the page address in the intent extra DATA_LINK. The title bar shows a loading text until
 * the WebView reports each page's title, and the right-hand title buttons are shown again on each
 * page only when that page sends a show_* command.
 */
@Instrumented
@SuppressLint("NewApi")
public class APPWebActivity extends BaseActivity {

	/**
	 * Intent extra keys for callers that start this activity; initVariable reads DATA_LINK as the
	 * URL to open.
	 */
	public static final String DATA_LINK="link";
	public static final String DATA_TITLE="title";

	/**
	 * Saved images are written here and then announced to the media scanner in saveImg, so they
	 * show up in the device gallery.
	 */
	private static final String ALBUM_PATH= Environment.getExternalStorageDirectory() + "/DCIM";
	
	/**
	 * Scratch directory for scaled images. Each file name written here is fixed, so every new
	 * image overwrites the last one: the file chooser path writes upload_image_cache_small.jpg and
	 * the native upload path writes upload_cache_image.jpg.
	 */
	public final String DIR_PROJECT=Environment.getExternalStorageDirectory().toString()+"/jky/webusecamora";

	private ProgressDialog progressDialog;
	private LinearLayout layoutError, llRecordEntrance;
	private PullToRefreshLayout refreshLayout;
	
    /**
     * Request code passed when the jkyprotocol user/login command starts LoadingActivity for a
     * result.
     */
    protected final int REQUEST_CODE_FOR_LOGIN = 10000;
    
    /**
     * Results for this code go straight to the WebView file chooser callback; the camera, album
     * and crop flows come back to onActivityResult as codes 701 to 705 instead.
     */
    private final int FILE_SELECT_CODE = 2201;//5.0文件选择弹窗ActivityForResult参数
	
	private Tencent mTencent;
	
	private RelativeLayout webViewContent;

	/**
	 * URL taken from the intent at creation. It stays fixed after in-page navigation and is also
	 * sent as the start page when a chat is opened.
	 */
	private String webUrl;


	private MyWebClient webClient;
	private MyWebChromeClient myWebChromeClient;


    private PullableWebView mWebView;
    private View tvProgress;
    private int screenWidth;
    
    /**
     * Scheme prefix that marks a URL as a command to the app; onOverrideUrlLoading consumes every
     * URL that starts with it, so none of them is ever loaded as a page.
     */
    final String jkyProtocol="jkyprotocol://";
    
    /**
     * The share command sets shareId, callback_type and content_type, and shareInterface and
     * sendRequestForShareCallBack read them after a share. shareInfo holds the raw query of
     * show_share_btn and is cleared at each page start. A non-empty check_url makes the upload
     * chain ask the server about a file's MD5 before it uploads the file.
     */
    private String content_type, callback_type, shareInfo, shareId, check_url;

	/**
	 * Address of the page that most recently started loading.
	 */
	private String lastUrl;
    
	/**
	 * Set whenever a history step back is made and cleared on any touch. While it is true,
	 * onPageFinish asks the page for its audio markup so that in-page music can be stopped.
	 */
	private boolean isGoback;

    /**
     * dialogBtnClicked is shared by the image source dialog and the text input dialog. Their
     * dismiss listeners treat a dismissal without a button click as a cancel, and then always
     * reset the flag to false.
     */
    private Dialog dialogForImage;
    private boolean dialogBtnClicked;
    
    /**
     * Upload settings parsed from the page's nativeUploadImage JSON. A non-empty uploadImageUrl
     * switches onActivityResult from file chooser mode to native upload mode. The values return to
     * null or zero when the upload finishes or the source dialog is cancelled.
     */
    private int uploadImageLimit, uploadImageCropWidth, uploadImageCropHeight;
    private String uploadImageUrl, jsCallbackParams;
    /**
     * uploadImagePathList is a queue of local files still to be checked or uploaded, and its head
     * is removed once that file is handled. uploadImageUrlList collects the server answers in
     * order and is returned to the page as an array.
     */
    private ArrayList<String> uploadImagePathList;
    private ArrayList<String> uploadImageUrlList;
    
    private Dialog dialogAddReview;
    private TextView tvAddReviewTitle;
    private EditText etAddReview;
    private View viewAddReview;
    
    private PopupWindow pwRedPacket;
    private View viewPopupRedPacket;
    private TextView tvRedPackePrice;
    
    /**
     * Set by the load timeout or by onReceivedError and cleared at each page start. While it is
     * true, load progress above 60 does not hide the error layout.
     */
    private boolean webLoadError;

	/**
	 * Taken from is_receipt. When true, pressing Send leaves the text dialog open until the page
	 * answers through receiptEditText.
	 */
	private boolean jsCallbackReceipt;

    /**
     * Chooses what the right title icon does: 1 opens sharing, 2 opens video search, and 0 (set at
     * each page start) does nothing.
     */
    private int typeRightClicked;
    /**
     * Tag parsed from a record command URL and passed on to the video record screen.
     */
    private String mTag;
    
    /**
     * Trade number of the latest WeChat payment, echoed back to the page in the wzf_success and
     * wzf_fail calls.
     */
    private String payOrderNo;
    
    /** 调起登录界面后，登录成功，跳转该Url所指代的H5页面 */
    private String goalUrlAfterLogin;
    
	/**
	 * Chat parameters rebuilt on each startXNChat call.
	 */
	private ChatParamsBody chatparams = null;
    
    /**
     * Message codes for mhandlerJS. Each bridge method posts exactly one of these, and
     * handleMessage picks its branch by the code.
     */
    private final int JS_HANDLER_BACK=1, JS_HANDLER_COPYTEXT=2;
    
    private final int JS_HANDLER_SHOW_SHARE=3, JS_HANDLER_SHARE=4, JS_HANDLER_GONATIVE_ACT=5, JS_HANDLER_IMAGE_BIG=6, JS_HANDLER_LOGIN=7, JS_HANDLER_LOGOUT=8, JS_HANDLER_GONATIVE_TAB=9;
    private final int JS_HANDLER_OPENQQ = 10;
    private final int JS_HANDLER_OPENQQGROUP = 11;
    private final int JS_HANDLER_REFRESH = 12;
    private final int JS_HANDLER_CHECK_WXPAY = 13;
    private final int JS_HANDLER_PAY_ALIPAY = 20;
    private final int JS_HANDLER_PAY_WECHAT = 21;
    private final int JS_HANDLER_PAY_WECHAT_UNIFY = 221;
    private final int JS_HANDLER_OPEN_XN_CHAT = 23;
	private final int JS_HANDLER_SHOW_SOURCE = 24;//调用jsInterface.showSource
    private final int JS_HANDLER_IMAGE_SAVE = 25;
	private final int JS_HANDLER_REFRESH_TAB_BY_NAME = 26;
	private final int JS_HANDLER_NATIVE_UPDATE_IMG = 180;//selectpic
	private final int JS_HANDLER_SHOW_EDITTEXT = 181;//show edittext
	private final int JS_HANDLER_CALLBACK_EDITTEXT = 182;//receipt edittext

	
	/**
	 * Built with the no-argument Handler constructor during activity construction, so it runs on
	 * the main thread's looper. Bridge calls come in on a WebView background thread, and this
	 * handler moves them to the main thread before they touch views, dialogs or other activities.
	 */
	@SuppressLint("HandlerLeak")
	Handler mhandlerJS=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// true steps back one page and finishes the activity if there is no history; false
			// jumps to the first history entry and also finishes if there is no history.
			if(msg.what==JS_HANDLER_BACK){
				boolean back_1 = (Boolean) msg.obj;
				if(back_1){
					if (!getWebGoBack()) {
						finish();
					}
				}else{
					if (!getWebGoBackIndex()) {
						finish();
					}
				}
			}else if(msg.what==JS_HANDLER_COPYTEXT){
				String text=(String) msg.obj;
				// On SDK levels above 11 the content ClipboardManager is used; older levels get
				// the android.text version. Both receive the same text.
				if(Build.VERSION.SDK_INT>11){
					ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				}else{
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				}
				ToastUtil.showToastShort(getApplicationContext(),"内容已复制到剪切板上");
			}else if(msg.what==JS_HANDLER_SHOW_SHARE){
				Bundle data = msg.getData();
				String shareInfo = data.getString("shareInfo");
				String type = data.getString("type");
				shareDialog(type, shareInfo);
			}else if(msg.what==JS_HANDLER_SHARE){
				Bundle data = msg.getData();
				String shareInfo = data.getString("shareInfo");
				String type = data.getString("type");
				share(type, shareInfo);
			}else if(msg.what==JS_HANDLER_GONATIVE_ACT){
				Bundle data=msg.getData();
				String clsName = data.getString("clsName");
				String paramsJson = data.getString("paramsJson");
				ZLog.i("paramsJson = " + paramsJson);
				Intent it=new Intent();
				it.setClassName(getPackageName(), clsName);
				try {
					if(!TextUtils.isEmpty(paramsJson)){
						JSONArray array = new JSONArray(paramsJson);
						if(array!=null){
							for(int i=0; i<array.length(); i++){
								ParamsInfo info = JSONObject.parseObject(array.getString(i), ParamsInfo.class);
								if("String".equals(info.getType())){
									it.putExtra(info.getKey(), info.getValue());
								}else if("Boolean".equals(info.getType())){
									it.putExtra(info.getKey(), Boolean.valueOf(info.getValue()));
								}else if("Int".equals(info.getType())){
									it.putExtra(info.getKey(), Integer.valueOf(info.getValue()));
								}else if("Long".equals(info.getType())){
									it.putExtra(info.getKey(), Long.valueOf(info.getValue()));
								}else if("Float".equals(info.getType())){
									it.putExtra(info.getKey(), Float.valueOf(info.getValue()));
								}else if("Double".equals(info.getType())){
									it.putExtra(info.getKey(), Double.valueOf(info.getValue()));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(it);
				AnimUtil.pushLeftInAndOut(APPWebActivity.this);
				
			}else if(msg.what==JS_HANDLER_GONATIVE_TAB){
				Bundle data=msg.getData();
				int pos = data.getInt("pos");
				String paramsJson = data.getString("paramsJson");
				ZLog.i("paramsJson = " + paramsJson);
				Intent it=new Intent("intent_action_show_msg_fragment_bsxw");
				it.putExtra("tab_pos", pos);
				try {
					if(!TextUtils.isEmpty(paramsJson)){
						JSONArray array = new JSONArray(paramsJson);
						if(array!=null){
							for(int i=0; i<array.length(); i++){
								ParamsInfo info = JSONObject.parseObject(array.getString(i), ParamsInfo.class);
								if("String".equals(info.getType())){
									it.putExtra(info.getKey(), info.getValue());
								}else if("Boolean".equals(info.getType())){
									it.putExtra(info.getKey(), Boolean.valueOf(info.getValue()));
								}else if("Int".equals(info.getType())){
									it.putExtra(info.getKey(), Integer.valueOf(info.getValue()));
								}else if("Long".equals(info.getType())){
									it.putExtra(info.getKey(), Long.valueOf(info.getValue()));
								}else if("Float".equals(info.getType())){
									it.putExtra(info.getKey(), Float.valueOf(info.getValue()));
								}else if("Double".equals(info.getType())){
									it.putExtra(info.getKey(), Double.valueOf(info.getValue()));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendBroadcast(it);
				
			}else if(msg.what==JS_HANDLER_IMAGE_BIG){
				String url = (String) msg.obj;
				new ImageBigerDialog(APPWebActivity.this, url);
			}else if(msg.what==JS_HANDLER_LOGIN){
				ZLog.i("js login");
			}else if(msg.what==JS_HANDLER_LOGOUT){
				ZLog.i("js logout");
				removeCookie();
				sendBroadcast(new Intent("intent_action_login_out_bsxw"));
			}else if(msg.what==JS_HANDLER_REFRESH){//js refresh后重新加载
				ZLog.i("js refresh");
				refreshLayout.autoRefresh();
			}else if(msg.what==JS_HANDLER_PAY_ALIPAY){//js pay_alipay
				String payInfo = (String)msg.obj;
				AlipayUtil.getInstance(APPWebActivity.this).pay(payInfo,alipayHandler);
			}else if(msg.what==JS_HANDLER_PAY_WECHAT){//js pay_wechat
				
				// The receiver is registered only once per activity; the flag prevents a second
				// registration on later payments, and onDestroy unregisters it. If wxPay returns
				// false, the page is reloaded instead.
				if(!isPayWxCallbackSet){
					registerReceiver(wxPayCallback, new IntentFilter("intent_action_weixin_pay_bsxw"));
					isPayWxCallbackSet = true;
				}
				
				Bundle data = msg.getData();
				payOrderNo = data.getString("tradeNo");
				boolean wxPay = WXPayUtil.getInstance(getApplicationContext()).wxPay(payOrderNo, data.getString("time"));
				if(!wxPay){
					ZLog.i("重新加载");
					mWebView.reload();
				}
				
			}else if(msg.what==JS_HANDLER_PAY_WECHAT_UNIFY){//微信公众号支付
				
				// Follows the same steps as pay_wechat, including the shared receiver and its
				// one-time registration.
				if(!isPayWxCallbackSet){
					registerReceiver(wxPayCallback, new IntentFilter("intent_action_weixin_pay_bsxw"));
					isPayWxCallbackSet = true;
				}
				
				Bundle data = msg.getData();
				payOrderNo = data.getString("tradeNo");
				boolean wxPay = WXPayUtil.getInstance(getApplicationContext()).wxPay(payOrderNo, data.getString("time"));
				if(!wxPay){
					System.out.println("重新加载");
					mWebView.reload();
				}
				
			}else if(msg.what==JS_HANDLER_CHECK_WXPAY){//check wx pay
				
				// Starts a WeChat login using the payment app id. The authorization code comes
				// back through wxCheckPayCallback, which passes it to the page function
				// appWxAuth2.
				registerReceiver(wxCheckPayCallback, new IntentFilter("intent_action_weixin_check_pay_bsxw"));
				
				ShareConstant.getInstance(app).setWXAppid(WXPayUtil.WX_APP_ID);
				new WXUtil(getApplicationContext()).wxLogin();
				
			}else if(msg.what==JS_HANDLER_OPENQQ){
				String qqnumber = (String)msg.obj;
				
				// The mqqwpa URL opens a chat with the given number, and it is tried only when a
				// QQ client is installed.
				if (!PackageUtil.isQQClientAvailable(APPWebActivity.this)) {
			        showToast("您还未安装QQ客户端，无法咨询客服");
			    }
				
				else {
			        String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qqnumber;
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			    }
			}else if(msg.what==JS_HANDLER_OPENQQGROUP){
				String qqnumber = (String)msg.obj;
				
				if (!PackageUtil.isQQClientAvailable(APPWebActivity.this)) {
			        showToast("您还未安装QQ客户端，无法咨询客服");
			    }
				
				else{
					// The Tencent instance is created the first time it is needed and reused
					// afterwards for group joins.
					if(mTencent==null){
						mTencent=Tencent.createInstance(Constants.TencentAppId, APPWebActivity.this);
					}
					mTencent.joinQQGroup(APPWebActivity.this, qqnumber);
				}
			}else if(msg.what==JS_HANDLER_OPEN_XN_CHAT){
				String json=(String) msg.obj;
				ZLog.e("xn", json);
				try {
					// Any failure while parsing the JSON or opening the chat is ignored without a
					// message.
					final XNChat obj = com.alibaba.fastjson.JSONArray.parseObject(json, XNChat.class);
					startXNChat(obj);
				} catch (Exception e) {
					
				}
			}else if(msg.what==JS_HANDLER_IMAGE_SAVE){
				String url = (String) msg.obj;
				saveImg(url);
			}else if(msg.what==JS_HANDLER_REFRESH_TAB_BY_NAME){
				String name = (String) msg.obj;
				Intent it=new Intent("com.ixvivel.bsxwintent_action_refresh_tab_by_name");
				it.putExtra("tabname", name);
				sendBroadcast(it);
			}else if(msg.what==JS_HANDLER_SHOW_SOURCE){
				try {
					// Reached only when the page reported non-empty audio markup through
					// showSource. Calling musicClose stops the page's music when the screen is
					// paused or after a back step.
					WebviewInstrumentation.loadUrl(mWebView, "javascript: musicClose()");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.what==JS_HANDLER_SHOW_EDITTEXT){
				try {
					String jsonParams = (String) msg.obj;
					org.json.JSONObject json = new org.json.JSONObject(jsonParams);
					// Expects JSON with is_receipt, title, default_content and hint; missing keys
					// read as false or empty.
					jsCallbackReceipt = json.optBoolean("is_receipt");
					showDialog4AddReview(json.optString("title"), json.optString("default_content"), json.optString("hint"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.what==JS_HANDLER_CALLBACK_EDITTEXT){
				try{
					String jsonParams = (String) msg.obj;
					org.json.JSONObject json = new org.json.JSONObject(jsonParams);
					// is_close true closes the dialog. Otherwise tip_content is shown as a toast
					// and the dialog stays open so the user can edit and send again. A JSON error
					// also closes the dialog.
					if(json.optBoolean("is_close")){
						dialogAddReview.dismiss();
					}else{
						String tip = json.optString("tip_content");
						ToastUtil.showToastLong(getApplicationContext(), tip);
					}
				}catch(Exception e){
					e.printStackTrace();
					dialogAddReview.dismiss();
				}
				
			}else if(msg.what==JS_HANDLER_NATIVE_UPDATE_IMG){
				String jsonParams = (String) msg.obj;
				nativeUploadImage(jsonParams);
			}
		}
	};

	/**
	 * Runs on the main thread. what 10 carries the raw pay result string: status 9000 calls
	 * zfb_success(), and any other status calls zfb_fail with that status, so for example 6001
	 * becomes zfb_fail('6001'). what 11 only shows a toast.
	 */
	Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    PayResult payResult = new PayResult((String) msg.obj);
                    ZLog.i("payResult = " + payResult.toString());
                    // 判断resultStatus 为9000则代表支付成功
                    String resultStatus = payResult.getResultStatus();

                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToastShort(APPWebActivity.this, "支付成功");
						WebviewInstrumentation.loadUrl(mWebView, "javascript: zfb_success()");
                    } else {
						WebviewInstrumentation.loadUrl(mWebView, "javascript: zfb_fail('" + resultStatus + "')");
                    }
                    break;
                case 11:
                    ToastUtil.showToastShort(APPWebActivity.this, "检查结果为：" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
	
	/**
	 * 微信支付回调
	 */
	private boolean isPayWxCallbackSet;
	private BroadcastReceiver wxPayCallback=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A flag of 0 counts as success, and so does a missing flag because getIntExtra falls
			// back to 0. Any other value, for example -2, becomes wzf_fail with the order number
			// and '-2'.
			int flag = intent.getIntExtra("flag", 0);
            if(flag == 0){
            	WebviewInstrumentation.loadUrl(mWebView, "javascript: wzf_success('" + payOrderNo + "')");
            }else{
            	WebviewInstrumentation.loadUrl(mWebView, "javascript: wzf_fail('" + payOrderNo + "','" + flag + "')");
            }
		}
	};
	
	/**
	 * 微信验证回调
	 */
	private BroadcastReceiver wxCheckPayCallback=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes the authorization code from the WeChat login to the page function appWxAuth2.
			String code = intent.getStringExtra("code");
			WebviewInstrumentation.loadUrl(mWebView, "javascript: appWxAuth2('" + code + "')");
		}
	};
	
	/**
	 * Message 0 is posted 30 seconds after every page start and removed once progress passes 60
	 * without an error. If it fires, the page counts as failed and only the error layout stays
	 * visible.
	 */
	Handler mHandlerTimeout=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				dismissLoading();
				webLoadError=true;
				layoutError.setVisibility(View.VISIBLE);
				tvProgress.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.act_webview_layout);

		// permitAll turns off StrictMode thread checks, so disk and network work on the main
		// thread, such as scaling and writing images in the upload chain, is not flagged.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
        // Hardware acceleration is requested for the window from API 14 on.
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        //自定义设置
		setViews();
		//加载处理
		if(TextUtils.isEmpty(webUrl)){
			ToastUtil.showToastShort(this,"错误加载的地址");
			finish();
		}else{
			// If the start URL is itself a command (a jkyprotocol, tel: or sms: URL), it is run
			// directly and the activity closes without showing a page.
			if(onOverrideUrlLoading(mWebView, webUrl)){
				finish();
			}else{
				// For these addresses, a search homepage is loaded first and the real address is
				// kept in togo. When that first page finishes, onPageFinish loads togo and reveals
				// the hidden content view.
				if (webUrl.contains("p.qiao.baidu")) {//设置加载地址百度
					togo = webUrl;
					WebviewInstrumentation.loadUrl(mWebView, "https://www.baidu.com/");
					webViewContent.setVisibility(View.GONE);
				}else{
					WebviewInstrumentation.loadUrl(mWebView, webUrl);
				}
				// When offline, the error layout is shown at once, but the load is still
				// attempted.
				if(!NetworkUtil.isAvailable(getApplicationContext())){
	            	layoutError.setVisibility(View.VISIBLE);
	            }
			}
		}
	}
	
	/** 初始化变量 */
	@Override
	protected void initVariable() {
		// screenWidth is the full width of the progress bar that onProgressChanged and onPageStart
		// scale.
		webUrl=getIntent().getStringExtra(DATA_LINK);

		screenWidth = PhoneParams.getInstance(this).screenWidth;
	}
	
	/** 设置标题 */
	@Override
	protected void setTitleViews() {
		// The right-hand title controls stay hidden until a page command asks for them.
		titleIvLeft.setImageResource(R.drawable.ic_title_back);//设置左边图片
		titleIvRight.setVisibility(View.GONE);
		titleTvRight.setVisibility(View.GONE);
		titleText.setText("加载中...");
	}

	@Override
	protected void setViews() {
		// Besides finding views, this step configures the WebView, so it must run before onCreate
		// loads any URL.
		webViewContent = (RelativeLayout) find(R.id.act_webView_content);
		mWebView = (PullableWebView) find(R.id.activity_main_webview);
		tvProgress = find(R.id.activity_main_webview_tv_progress);
		layoutError=(LinearLayout) find(R.id.act_webview_error);
		click(R.id.act_webview_error_btn);
		refreshLayout=(PullToRefreshLayout) find(R.id.act_webview_refresh_view);
		llRecordEntrance=(LinearLayout) find(R.id.title_layout_right_record);
		llRecordEntrance.setOnClickListener(this);


		mWebView.setLoad(false);
		mWebView.setRefresh(false);
		// A pull-down reloads the page, and onPageFinish calls refreshFinish to stop the
		// indicator.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				mWebView.reload();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});
		webviewSetting();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Asks the page for the innerHTML of its first audio element, or of an empty new anchor
		// element if there is none, through jkyjs.showSource. Non-empty markup leads to
		// musicClose(), so leaving the screen stops in-page audio.
		WebviewInstrumentation.loadUrl(mWebView, "javascript:window.jkyjs.showSource((document.getElementsByTagName('audio')[0] || document.createElement('a')).innerHTML)");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Configures JavaScript, file access, mixed content, storage and geolocation, then sets the
	 * user agent, writes cookies, attaches the clients and the download listener, and finally
	 * exposes JavaScriptInterfaceJKY to page scripts as window.jkyjs. All of this happens before
	 * the first load in onCreate.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void webviewSetting() {


		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);//重要 Android5.0以上，默认不支持是http和https混合的
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets https pages load http resources on API 21 and later.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
		settings.setPluginState(WebSettings.PluginState.ON);//支持视频
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDatabaseEnabled(true);
		// App-private directory, also used as the geolocation database path.
		String dir = this.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(dir);
		settings.setDomStorageEnabled(true);
		setUserAgent(settings);
		setCookie();
		setWebViewClient();//客户端处理
		setWebChromeClient();//js处理
		setDownLoadListener();
		mWebView.addJavascriptInterface(new JavaScriptInterfaceJKY(), "jkyjs");//方法调用
	}

	/**
	 * Appends an app marker and version code to the default user agent. For example, version 42
	 * adds " zhjky_bsxw_42 safari webkit;", which page scripts can look for to detect the app.
	 */
	private void setUserAgent(WebSettings settings) {
		String defaultAgent = settings.getUserAgentString();
		int versionCode = VersionUtil.getCurrentVersionCode(this);
		String ua = defaultAgent + " zhjky_bsxw_" + versionCode + " safari webkit;";
		settings.setUserAgentString(ua);
	}

	/**
	 * Sync cookie. 同步 cookie
	 */
	@SuppressLint("NewApi") protected void setCookie(){
		// Writes the same cookies for every host: the fixed domains plus any comma-separated extra
		// domains from the settings. Login cookies are written only when logged in, while version,
		// channel and optional cookie info are always written. createInstance has to come before
		// CookieSyncManager.getInstance, which throws if no instance exists yet.
		try {
			// Cookie 同步管理器
			CookieSyncManager.createInstance(this);// CookieSyncManager如果不同步，不能实时获取到cookie
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			try{
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
					//设置支持第三方Cookies
					cm.setAcceptThirdPartyCookies(mWebView, true);
				}
			}catch (Exception e){
				ZLog.e("cookie manager setAcceptThirdPartyCookies error:\n" + e.getMessage());
			}
			//在多个域名下都设置cookie
			ArrayList<String> hostList = new ArrayList<String>();
			hostList.add(".host-a.example");
			hostList.add(".host-b.example");
			hostList.add(".host-c.example");
			hostList.add(".host-d.example");
			hostList.add(".host-e.example");
			hostList.add(".host-f.example");
			hostList.add(".host-g.example");
            hostList.add(".host-h.example");
			String domainCookie = app.commonSettingBean.getDomain_cookie();
			// A null setting adds no extra hosts. The split does not trim, so "a.com,b.com" adds
			// two hosts, while "a.com, b.com" keeps the leading space in the second one.
			if(domainCookie != null) {
				String[] dc = domainCookie.split(",");
				if(dc != null && dc.length > 0) {
					for(int i = 0; i < dc.length; i++) {
						hostList.add(dc[i]);
					}
				}
			}
			//设置uc用户同步登录信息
			String uc_userinfo = "error";
			try {
				String time = spHelper.getStringData("last_logined_time_160", null);
				// Builds a JSON token from the chat uid and the last login time. If user info is
				// missing, the exception is swallowed and the literal error value is encoded
				// instead.
				uc_userinfo = "{\"token\":\"bsxw_"+app.userInfo.getXn().getUid()+"\",\"time\":\""+time+"\"}";
			} catch (Exception e) {
			}
			// The DES output is URL-encoded so it can sit inside a cookie value.
			String signedUc = DesUtil.encode(uc_userinfo);
			signedUc = URLEncoder.encode(signedUc, "utf-8");
			//设置App版本信息
			int versionCode = VersionUtil.getCurrentVersionCode(this);
			String channel = ManifestUtil.getUmengChanel(this);
			// Under RFC 6265 cookie rules, Max-Age takes precedence over the expires date, so
			// these cookies last one hour. Each cookie also has the host appended as its domain.
			String cookieExpires = "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=";
			for (String host : hostList) {
				if(app.isLogin){
					cm.setCookie(host, "uid=" + app.userInfo.getCookies().getUid() + cookieExpires + host);
					cm.setCookie(host, "openid=" + app.userInfo.getCookies().getOpenid() + cookieExpires + host);
					cm.setCookie(host, "wechat_id=" + app.userInfo.getCookies().getWechat_id() + cookieExpires + host);
					cm.setCookie(host, "uc_userinfo=" + signedUc + cookieExpires + host);
				}
				cm.setCookie(host, "app_version=" + versionCode + cookieExpires + host);
				cm.setCookie(host, "app_channel=" + channel + cookieExpires + host);
				if (!TextUtils.isEmpty(app.commonSettingBean.getCookie_info())){
					cm.setCookie(host, "app_cookie_info=" + app.commonSettingBean.getCookie_info() + cookieExpires + host);
				}
			}
			// Flushes the new cookies for WebView versions that use CookieSyncManager.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Routes page start and finish events to onPageStart and onPageFinish through MyWebClient.
	 */
	protected void setWebViewClient()
	{
		webClient = new MyWebClient();
		mWebView.setWebViewClient(webClient);
	}
	
	/**
	 * The client is kept in a field because the file chooser callbacks and fullscreen video state
	 * live in it and are used from onActivityResult and the back handling.
	 */
	protected void setWebChromeClient(){

		myWebChromeClient= new MyWebChromeClient();
		mWebView.setWebChromeClient(myWebChromeClient);
	}

	protected void setDownLoadListener(){
		// Every download is handed to the system as an ACTION_VIEW intent, so another app handles
		// the file. If no app can open it, the error is only logged.
		mWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {

				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}
	
	
	/**
	 * Set only for the search-homepage start case, then loaded and cleared by the first
	 * onPageFinish.
	 */
	String togo;//初次加载的地址
	
	/**
	 * Forwards start and finish events to the activity, filters navigation through the command
	 * handlers, and switches to the error view when a load fails.
	 */
	@Instrumented
	class MyWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			onPageStart(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onPageFinish(view, url);
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag = true;
			if (TextUtils.isEmpty(url) || "about:blank".equals(url)){
				getWebGoBack();
			} else {
				if(url.startsWith("jkyprotocol://curpageload")){//替换源码protocol加载新URL
					String loadUrl = url.substring(url.indexOf("?") + 1);
					ZLog.i("shouldOverrideUrlLoading loadUrl1 = " + loadUrl);
					try{
						loadUrl = URLDecoder.decode(loadUrl, "utf-8");
					} catch(Exception e){
						e.printStackTrace();
					}
					ZLog.i("shouldOverrideUrlLoading loadUrl2 = " + loadUrl);
					WebviewInstrumentation.loadUrl(view, loadUrl);
				}
				else if (!onOverrideUrlLoading(view, url)) {
					if(url.startsWith("http://")||url.startsWith("https://")){
						flag =super.shouldOverrideUrlLoading(view, url);
					}else{
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
			
			
			return flag;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			ZLog.e("onReceiver ssl Error " + error.getPrimaryError());
			// The default handling cancels the load on any certificate error; the error is only
			// logged here.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Marks the load as failed so later progress events do not hide the error layout
			// again.
			super.onReceivedError(view, errorCode, description, failingUrl);
			ZLog.e("onReceivedError：" + description);
			dismissLoading();
			webLoadError=true;
			layoutError.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Holds the pending file chooser callbacks and the fullscreen custom view, and handles titles,
	 * JavaScript dialogs and progress for the page.
	 */
	@SuppressLint({ "NewApi" })
	public class MyWebChromeClient extends WebChromeClient{
		// myView is the fullscreen view that replaces the WebView while a video is shown, and
		// isShowVideo checks it to decide whether back should leave fullscreen first.
		public View myView = null;
		// mUploadMessage is the single-Uri callback from older WebViews; mUploadMessages is the
		// array callback from API 21 on. They are answered through setOnReceiveValue and
		// setOnReceiveValue5.
		private ValueCallback<Uri> mUploadMessage;
	    private ValueCallback<Uri[]> mUploadMessages;
	    
	    private CustomViewCallback myCallback = null;
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			ZLog.i("receivered title = " + title);
			// While the placeholder search homepage is showing, its title is replaced by the
			// loading text.
			if(title.contains("百度一下")){//标题加载错误则如此显示
				titleText.setText("加载中...");
			}else{
				titleText.setText(title);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Grants location access to every origin without asking, and the false retain argument
			// means the grant is not remembered.
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		/**
		 * callBack = alert(msg, json, handlerCallback)
		 * Param:
		 *    msg: {"msg":"消息内容", "btn":"确定"}
		 *    handlerCallback: {}
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// The page passes URL-encoded JSON such as {"msg":"...","btn":"OK"}, shown in the
			// app's own dialog. Only the OK button confirms the result. Returning true tells the
			// WebView the alert is handled. Any decode or parse failure falls back to the default
			// alert.
			ZLog.i("message = " + message);
			//urlencode
			boolean flag;
			try{
				message = URLDecoder.decode(message, "utf-8");
				org.json.JSONObject json = new org.json.JSONObject(message);
				String msg = json.optString("msg");
				String btn = json.optString("btn");
				DialogUtil.showDialog(APPWebActivity.this, null, msg, btn, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.dialog_prompt_btn_ok){
							ZLog.i("alert btn onclick");
							result.confirm();
						}
					}
				}, false);
				flag = true;
			} catch(Exception e){
				flag = super.onJsAlert(view, url, message, result);
			}
			return flag;
		}

		/**
		 * callBack = confirm(msg, json, handlerCallback)
		 * Param:
		 *    msg: {"msg":"消息内容", "btn_ok":"确定", "btn_cancel":"取消"}
		 *    handlerCallback: {}
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			//urlencode
			boolean flag;
			// Uses the same format as onJsAlert, with btn_ok and btn_cancel. OK confirms, and
			// cancelling the dialog cancels the result, so the page's confirm() returns false.
			try{
				message = URLDecoder.decode(message, "utf-8");
				org.json.JSONObject json = new org.json.JSONObject(message);
				String msg = json.optString("msg");
				String btn_ok = json.optString("btn_ok");
				String btn_cancel = json.optString("btn_cancel");
				DialogUtil.showDialog(APPWebActivity.this, null, msg, btn_ok, btn_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.dialog_prompt_btn_ok){
							result.confirm();
						}
					}
				}, true, false, false, false, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				flag = true;
			} catch(Exception e){
				flag = super.onJsConfirm(view, url, message, result);
			}
			return flag;
		}

		// Shows a native dialog with a one-line field prefilled with the default value. OK returns
		// the typed text; the neutral button and a back press both cancel the result, so the
		// page's prompt() gets null.
		@Override
		public boolean onJsPrompt(WebView view, String url,
				String message, String defaultValue, final JsPromptResult result) {

			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("温馨提示").setMessage(message);
			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			et.setText(defaultValue);
			builder.setView(et)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm(et.getText().toString());
						}
					})

					.setNeutralButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();
								}
							});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			builder.create().show();
			return true;
		
		}
		
		//3.0--4.0版本
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// Not an override: older WebView versions look this method up by name. It logs an
			// analytics event, stores the callback, and then offers camera or album for image
			// types or the system file picker for anything else.
			ZLog.i("openFileChooser 3.0--4.0 acceptType = " + acceptType);
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("view", "appweb");
				map.put("version", "3.0+");
				map.put("appversion", "->" + android.os.Build.VERSION.SDK_INT);
				map.put("acceptType", "->" + acceptType);
				map.put("uuid", "->" + GetDeviceUniqueIDUtil.getDeviceUniqueId(getApplicationContext()));
				MobclickAgent.onEvent(APPWebActivity.this, "webgetImage", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mUploadMessage = uploadMsg;
			if(!TextUtils.isEmpty(acceptType)&&acceptType.startsWith("image/")){
				dialogForImage = DialogForImage.makeDialogForGetPic(APPWebActivity.this, clickListener, dismissListener);
				dialogForImage.show();
			}else{
				showDiloag4SelectFile();
			}
		}

        //4.0++版本,
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
			// Has the same flow as the two-argument version, for WebViews that also pass a capture
			// value, which is ignored here.
			ZLog.i("openFileChooser 4.0++ acceptType = " + acceptType);
        	ZLog.i("openFileChooser 4.0++execute" + acceptType);
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("view", "appweb");
				map.put("version", "4.0+");
				map.put("appversion", "->" + Build.VERSION.SDK_INT);
				map.put("acceptType", "->" + acceptType);
				map.put("uuid", "->" + GetDeviceUniqueIDUtil.getDeviceUniqueId(getApplicationContext()));
				MobclickAgent.onEvent(APPWebActivity.this, "webgetImage", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
            mUploadMessage=uploadMsg;
            if(!TextUtils.isEmpty(acceptType)&&acceptType.startsWith("image/")){
				dialogForImage=DialogForImage.makeDialogForGetPic(APPWebActivity.this, clickListener, dismissListener);
				dialogForImage.show();
            }else{
				showDiloag4SelectFile();
            }
        }

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			ZLog.i("openFileChooser 5.0++");
			String acceptType = "image/*";
			if (fileChooserParams != null) {
				ZLog.i("fileChooserParams is not null");
				String[] types = fileChooserParams.getAcceptTypes();
				if (types != null && types.length > 0) {
					acceptType = types[0];
				}
			}
			ZLog.i("openFileChooser 5.0++execute  acceptType = " + acceptType);
			mUploadMessages = filePathCallback;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("view", "appweb");
				map.put("version", "5.0+");
				map.put("appversion", "->" + Build.VERSION.SDK_INT);
				map.put("uuid", "->" + GetDeviceUniqueIDUtil.getDeviceUniqueId(getApplicationContext()));
				map.put("acceptType", "->" + acceptType);
				MobclickAgent.onEvent(APPWebActivity.this, "webgetImage", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!TextUtils.isEmpty(acceptType)&&acceptType.startsWith("image/")){
				dialogForImage=DialogForImage.makeDialogForGetPic(APPWebActivity.this,clickListener,dismissListener);
				dialogForImage.show();
			}else{
				showDiloag4SelectFile();
			}
			return true;
		}

        // Returns the callback saved by the legacy file chooser, or null if none has been stored.
        public ValueCallback<Uri> getUploadMessage(){
            return mUploadMessage;
        }

		// parseResult with -1, which is RESULT_OK, turns the intent's data into the Uri array the
		// page expects. Passing null tells the WebView the pick was cancelled, so the page can
		// open the chooser again.
		public void setOnReceiveValue5(Intent data){
			if(data!=null){
				mUploadMessages.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(-1, data));
			} else {
				mUploadMessages.onReceiveValue(null);
			}
		}

		// Both branches pass the value straight through; null reports a cancelled pick.
		public void setOnReceiveValue(Uri data){
			if(data!=null){
				mUploadMessage.onReceiveValue(data);
			}else{
				mUploadMessage.onReceiveValue(null);
			}
		}

		// The bar width is a share of the screen width: progress 50 on a 1080-pixel screen gives
		// 540 pixels. The bar hides at 100. Above 60, if no error was recorded, the page is shown
		// early and the 30-second timeout is cancelled.
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			String url = view.getUrl();
			ZLog.i("url = " + url);
			ZLog.i("newProgress = " + newProgress);
			ViewGroup.LayoutParams params = tvProgress.getLayoutParams();
			params.width = (int) (newProgress / 100f * screenWidth);
			tvProgress.setLayoutParams(params);
			if(newProgress>=100){
				tvProgress.setVisibility(View.GONE);
			}else{
				tvProgress.setVisibility(View.VISIBLE);
			}
			if(newProgress > 60 && webLoadError == false){//设置超过加载百分，提前显示成功，list页面用js处理
				layoutError.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                //取消计时
                mHandlerTimeout.removeMessages(0);
			}
		}
		
		// Takes the WebView out of its parent and puts the fullscreen view in its place, keeping
		// both the view and the callback. If a callback is already stored, that view is told to
		// hide and this call returns without showing the new view.
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			super.onShowCustomView(view, callback);
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			long id = Thread.currentThread().getId();
			ZLog.d("WidgetChromeClient", "rong debug in showCustomView Ex: " + id);
			
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			String s = parent.getClass().getName();
			ZLog.d("WidgetChromeClient", "rong debug Ex: " + s);
			parent.removeView(mWebView);
			parent.addView(view);
			myView = view;
			myCallback = callback;

		}

		// Puts the WebView back in place of the fullscreen view. If the parent cannot be used, the
		// view reference is still cleared and the WebView steps back in history.
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();

			long id = Thread.currentThread().getId();
			ZLog.d("WidgetChromeClient", "rong debug in hideCustom Ex: " + id);
			
			if (myView == null) return;
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
			}
			try {
				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
				parent.addView(mWebView);
				myView = null;
			} catch (Exception e) {
				myView = null;
				mWebView.goBack();
			}
		}
		
	}
	
	/**
	 * The page calls these methods as window.jkyjs on a WebView background thread. Each one only
	 * packs its arguments into a Message for mhandlerJS, except that showSource drops empty
	 * markup, and showEditText and nativeUploadImage first store the page's callback data in
	 * jsCallbackParams.
	 */
	public class JavaScriptInterfaceJKY{
		
		@JavascriptInterface
		public void goBack(boolean back_1){
			ZLog.i("back_1 = " + back_1);
			Message msg = new Message();
			msg.what = JS_HANDLER_BACK;
			msg.obj = back_1;
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void copyText(String text){
			Message msg=new Message();
			msg.what=JS_HANDLER_COPYTEXT;
			msg.obj=text;
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void shareDialog(String type, String shareInfo){
			Message msg=new Message();
			msg.what=JS_HANDLER_SHOW_SHARE;
			Bundle data=new Bundle();
			data.putString("type", type);
			data.putString("shareInfo", shareInfo);
			msg.setData(data);
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void share(String type, String shareInfo){
			Message msg=new Message();
			msg.what=JS_HANDLER_SHARE;
			Bundle data=new Bundle();
			data.putString("type", type);
			data.putString("shareInfo", shareInfo);
			msg.setData(data);
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void goNativeActivity(String clsName, String paramsJson) {
			Message msg=new Message();
			msg.what=JS_HANDLER_GONATIVE_ACT;
			Bundle data=new Bundle();
			data.putString("clsName", clsName);
			data.putString("paramsJson", paramsJson);
			msg.setData(data);
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void goTabPos(int pos, String paramsJson) {
			Message msg=new Message();
			msg.what=JS_HANDLER_GONATIVE_TAB;
			Bundle data=new Bundle();
			data.putInt("pos", pos);
			data.putString("paramsJson", paramsJson);
			msg.setData(data);
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void login(){
			mhandlerJS.sendEmptyMessage(JS_HANDLER_LOGIN);
		}
		
		@JavascriptInterface
		public void logout(){
			mhandlerJS.sendEmptyMessage(JS_HANDLER_LOGOUT);
		}
		
		@JavascriptInterface
		public void refresh(){
			mhandlerJS.sendEmptyMessage(JS_HANDLER_REFRESH);
		}
		
		@JavascriptInterface
		public void img_to_big(String url){
			Message msg=new Message();
			msg.what=JS_HANDLER_IMAGE_BIG;
			msg.obj=url;
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void pay_alipay(String payInfo){
			ZLog.i("payInfo = " + payInfo);
			Message msg=new Message();
			msg.what=JS_HANDLER_PAY_ALIPAY;
			msg.obj=payInfo;
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void pay_wechat(String tradeNo, String time){
			ZLog.i("tradeNo = " + tradeNo);
			ZLog.i("time = " + time);
			Message msg=new Message();
			Bundle data = new Bundle();
			data.putString("tradeNo", tradeNo);
			data.putString("time", time);
			msg.setData(data);
			msg.what=JS_HANDLER_PAY_WECHAT;
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void pay_wechat_unify(String tradeNo, String time){
			ZLog.i("pay_wechat_unify tradeNo = " + tradeNo);
			ZLog.i("pay_wechat_unify time = " + time);
			Message msg=new Message();
			Bundle data = new Bundle();
			data.putString("tradeNo", tradeNo);
			data.putString("time", time);
			msg.setData(data);
			msg.what=JS_HANDLER_PAY_WECHAT_UNIFY;
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void checkWechatPay(){
			mhandlerJS.sendEmptyMessage(JS_HANDLER_CHECK_WXPAY);
		}
		
		@JavascriptInterface
		public void openAppointedQQ(String qqnumber){
			Message msg = new Message();
			msg.obj = qqnumber;
			msg.what = JS_HANDLER_OPENQQ;
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void openAppointedQQGroup(String group_key){
			Message msg = new Message();
			msg.obj = group_key;
			msg.what = JS_HANDLER_OPENQQGROUP;
			mhandlerJS.sendMessage(msg);
		}
		
		/**
		 * The JSON arrives URL-encoded. If decoding fails, obj stays null and the chat is not
		 * opened.
		 */
		@JavascriptInterface
		public void openXNChat(String json){
			ZLog.e("xn", "小能js调用");
			Message msg = new Message();
			try {
				msg.obj=URLDecoder.decode(json,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			msg.what=JS_HANDLER_OPEN_XN_CHAT;
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void showSource(String html) {
			ZLog.e("js html", "html = " + html);
			if (!TextUtils.isEmpty(html)){
				mhandlerJS.sendEmptyMessage(JS_HANDLER_SHOW_SOURCE);
			}
		}
		
		@JavascriptInterface
		public void image_save(String imgurl) {
			ZLog.i("image_save:" + imgurl);
			Message msg = new Message();
			msg.obj = imgurl;
			msg.what = JS_HANDLER_IMAGE_SAVE;
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void refresh_tab(String name) {
			ZLog.i("refresh_tab name:" + name);
			Message msg = new Message();
			msg.obj = name;
			msg.what = JS_HANDLER_REFRESH_TAB_BY_NAME;
			mhandlerJS.sendMessage(msg);
		}

		/** callback={'is_send':false, 'text':''} */
		@JavascriptInterface
		public void showEditText(String callbackParams, String jsonParams) {
			ZLog.i("showEdittext " + jsonParams);
			jsCallbackParams = callbackParams;
			Message msg=new Message();
			msg.obj=jsonParams;
			msg.what=JS_HANDLER_SHOW_EDITTEXT;
			mhandlerJS.sendMessage(msg);
		}

		/** json={'is_close':true} or json={'tip_content':'xxxxx'} */
		@JavascriptInterface
		public void receiptEditText(String jsonReceipt) {
			ZLog.i("receiptEditText " + jsonReceipt);
			Message msg=new Message();
			msg.obj=jsonReceipt;
			msg.what=JS_HANDLER_CALLBACK_EDITTEXT;
			mhandlerJS.sendMessage(msg);
		}

		@JavascriptInterface
		public void nativeUploadImage(String callbackParams, String jsonParams) {
			ZLog.i("nativeUploadImage " + jsonParams);
			jsCallbackParams = callbackParams;
			Message msg=new Message();
			msg.obj=jsonParams;
			msg.what=JS_HANDLER_NATIVE_UPDATE_IMG;
			mhandlerJS.sendMessage(msg);
		}
	}
	
	
	
	/**
	 * 根据条件加载不同作用的方法
	 */
	@Override
	protected void doClickAction(int viewId) {
		// Handles title-bar, error-page, text-dialog and record clicks by view id.
		switch (viewId) {
			case R.id.title_iv_left:
				doBackAction();
				break;
			case R.id.act_webview_error_btn://重新加载
				mWebView.reload();
				break;
			case R.id.dialog_web_review_tv_cancel:
				dialogAddReview.dismiss();
				break;

			case R.id.dialog_web_review_tv_send:
				// Sending sets dialogBtnClicked first, so the dismiss listener does not also
				// report a cancel. The text is inserted as is, so typing hi sends {"is_send":true,
				// "text":"hi"}. With jsCallbackReceipt true, the dialog waits for receiptEditText.
				String text = etAddReview.getText().toString().trim();
				if(TextUtils.isEmpty(text)) {
					ToastUtil.showToastShort(this, "请输入内容");
				} else {
					dialogBtnClicked = true;
					if(!jsCallbackReceipt) {
						dialogAddReview.dismiss();
					}
					text = "{\"is_send\":true, \"text\":\"" + text + "\"}";
					WebviewInstrumentation.loadUrl(mWebView, "javascript: callbackEditText('" + jsCallbackParams + "', '" + text + "')");
				}
				break;
			case R.id.page_tv_hint:
				if (!getWebGoBack()) {
					super.doBackAction();
				}
				break;
			case R.id.title_iv_right://显示分享
				if(typeRightClicked==1){//跳分享
					// needLogin starts from the app setting, but once shareInfo decodes to JSON
					// its check_login value replaces it, and a missing key reads as false. If
					// decoding or parsing fails, the setting stays in force.
					boolean needLogin = app.commonSettingBean.isVideo_share_need_login();
					try{
						ZLog.i("shareInfo:" + shareInfo);
						String info = URLDecoder.decode(shareInfo, "utf-8");
						ZLog.i("info:" + info);
						org.json.JSONObject json = new org.json.JSONObject(info);
						needLogin = json.optBoolean("check_login");
					} catch(Exception e){
						ZLog.i("exception+" + e.getMessage());
						e.printStackTrace();
					}
					if(needLogin && !app.isLogin){
						DialogUtil.showDialog(APPWebActivity.this, "登录后才可分享哦", "登录", "取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.getId();
							}
						}, true);
					}
					else{
						// Runs the stored share query through the share command branch of
						// onOverrideUrlLoading, just as if the page had navigated to it.
						String url = jkyProtocol + "share?" + shareInfo;
						onOverrideUrlLoading(mWebView, url);
					}
				}else if(typeRightClicked==2){//跳搜索页
					ActivityJump.toVideoSearch(this);
				}
				break;
			case R.id.title_layout_right_record:
				// Recording opens only when the audio permission state is 1; otherwise a toast is
				// shown.
				if(CheckAudioPermission.getRecordState() == 1){
					ActivityJump.toVideoRecord(this, mTag);
				}else{
					showToast("没有录音权限");
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns true after a normal step back and sets the title from the history item. Returns
	 * false when there is no history, or when the entry reached is the search placeholder. In that
	 * case it steps back once more and still returns false, so callers fall back to finishing or
	 * the base back action.
	 */
	public boolean getWebGoBack(){
		boolean flag=false;
		if(mWebView!=null&&mWebView.canGoBack()){
			isGoback = true;
			layoutError.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.goBack();
			WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
			if(!TextUtils.isEmpty(mWebBackForwardList.getCurrentItem().getOriginalUrl())&&mWebBackForwardList.getCurrentItem().getOriginalUrl().contains("www.baidu.com")){
				mWebView.goBack();
			}else{
				String title = mWebBackForwardList.getCurrentItem().getTitle();
				ZLog.e("title11=" + title);
				titleText.setText(title);
				mWebView.setVisibility(View.VISIBLE);
				flag=true;
			}
		}
		return flag;
	}
	
	/**
	 * Jumps straight to the first history entry. The offset is 1 minus the list size, so with four
	 * entries and the last one current, -3 lands on entry 0. Returns false only when there is no
	 * history to go back to.
	 */
	public boolean getWebGoBackIndex(){
		boolean flag=false;
		if(mWebView!=null&&mWebView.canGoBack()){
			isGoback = true;
			layoutError.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
			int toPos = 1 - mWebBackForwardList.getSize();
			mWebView.goBackOrForward(toPos);
			String title = mWebBackForwardList.getCurrentItem().getTitle();
			ZLog.e("title11=" + title);
			titleText.setText(title);
			mWebView.setVisibility(View.VISIBLE);
			flag=true;
		}
		return flag;
	}
	
	/**
	 * Intercept the url request.
	 * 
	 * @param web 需要处理的WebView
	 * @param url WebView加载的url
	 * @return 是否拦截
	 */
	private boolean onOverrideUrlLoading(WebView web, String url) {
		// Returns true for every jkyprotocol URL, even one that matches no branch, and for tel:
		// and sms:; it returns false for everything else. The sub-command is tested with
		// startsWith in this order, so longer names that share a prefix must come before shorter
		// ones.
		ZLog.e("url = " + url);
		if(url.startsWith(jkyProtocol)){
			String s = url.substring(jkyProtocol.length());
			// Saves everything after '?' for the next tap on the share icon and shows that icon,
			// so show_share_btn?x makes shareInfo equal to x.
			if(s.startsWith("show_share_btn")){
				typeRightClicked=1;
				shareInfo = s.substring(s.indexOf("?") + 1);
				titleIvRight.setVisibility(View.VISIBLE);
				titleIvRight.setImageResource(R.drawable.ic_index_video_share);
			}else if(s.startsWith("show_record_search_btn")){
				typeRightClicked=2;
				titleIvRight.setImageResource(R.drawable.ic_video_search);
				titleIvRight.setVisibility(View.VISIBLE);
				llRecordEntrance.setVisibility(View.VISIBLE);
				mTag = getTagForUrl(s);
			}else if (s.startsWith("show_record_btn")){
				llRecordEntrance.setVisibility(View.VISIBLE);
				mTag = getTagForUrl(s);
			}else if(s.startsWith("show_search_btn")){
				typeRightClicked=2;
				titleIvRight.setImageResource(R.drawable.ic_video_search);
				titleIvRight.setVisibility(View.VISIBLE);
			}else if(s.startsWith("record_video")){
				// Recording opens only with audio permission state 1, using the tag parsed from
				// the URL.
				if(CheckAudioPermission.getRecordState() == 1){
					String tag = getTagForUrl(s);
					ActivityJump.toVideoRecord(this,tag);
				}else{
					showToast("没有录音权限");
				}
			}
			else if(s.startsWith("share_images")){
				try{
					String info = s.substring(s.indexOf("?") + 1);
					org.json.JSONObject data = new org.json.JSONObject(info);
					String type = data.optString("type");
					share(type, info);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			else if(s.startsWith("share")){
				try {
					// The whole command is URL-decoded before splitting at '?', so the JSON may be
					// encoded. A code other than success, or any parse error, shows the failure
					// toast.
					String url1 = URLDecoder.decode(s, "utf-8");
					ZLog.i("url:" + url1);
					String info = url1.substring(url1.indexOf("?") + 1);
					org.json.JSONObject json = new org.json.JSONObject(info);
					String code = json.optString("code");
					if("success".equals(code)){
						shareId = json.optString("id");
						String type = json.optString("share");
						String link = json.optString("link");
						String token = json.optString("token");
						String hint = json.optString("tip");
						callback_type = json.optString("callback_type");
						content_type = json.optString("content_type");
						ZLog.i("callback_type = " + callback_type);
						ZLog.i("content_type = " + content_type);
						String appidstr = json.optString("appid");
						String appid = app.commonSettingBean.getAppid();
						ZLog.i("appweb share appid = " + appid);
						// The WeChat app id comes from the share JSON when present, otherwise from
						// the app settings; if both are empty, the previous id stays set.
						if(!TextUtils.isEmpty(appidstr)){
							ShareConstant.getInstance(app).setWXAppid(appidstr);
						} else if(!TextUtils.isEmpty(appid)){
							ShareConstant.getInstance(app).setWXAppid(appid);
						}
						List<String> imgList = null;
						try {
							imgList = com.alibaba.fastjson.JSONArray.parseArray(json.getString("imageurls"), String.class);
						} catch (Exception e) {
						}
						// The token is appended directly to the link, and the optional imageurls
						// list feeds multi-image sharing.
						ShareTools.getInstance().setShareType(type).setDuotuHint(hint).showShareDialogSell(this,
								new StringBuilder(link).append(token).toString(), json.optString("title"), json.optString("intro"),
								json.optString("image"), imgList, shareInterface);
					} else {
						showToastIcon("分享信息获取失败");
					}
				} catch(Exception e){
					showToastIcon("分享信息获取失败");
					e.printStackTrace();
				}
			}
			else if(s.startsWith("newvideo")){
				try {
					// The query is URL-decoded JSON that opens the video detail screen; any parse
					// error is ignored silently.
					String data = s.substring(s.indexOf("?") + 1);
					ZLog.i("data1 = " + data);
					data = URLDecoder.decode(data, "utf-8");
					ZLog.i("data2 = " + data);
					org.json.JSONObject json = new org.json.JSONObject(data);
					String videoUrl = json.optString("videourl");
					String videoCover = json.optString("imageurl");
					String videoTitle = json.optString("title");
					String webUrl = json.optString("weburl");
					String id = json.optString("id");
					String cid = json.optString("cid");
					int duration = json.optInt("video_duration");
					String resolution = json.optString("resolution");
					ActivityJump.toVideoDetail(APPWebActivity.this, id, videoTitle, cid, videoUrl, videoCover, webUrl, duration, null, resolution);
				} catch (Exception e) {
				}
			}
			else if(s.startsWith("img_to_big")){
				// Uses the single-argument decode, which uses the platform default charset.
				String param = s.substring(s.indexOf("?")+1);
				new ImageBigerDialog(APPWebActivity.this, URLDecoder.decode(param));
			}else if(s.startsWith("image_save")){
				// The image URL is passed on without decoding.
				String param = s.substring(s.indexOf("?")+1);
				saveImg(param);
			}else if(s.startsWith("clipboard")){
				try {
					// The text after '?' is copied without decoding.
					String text=s.substring(s.indexOf("?")+1);
					Utils.copyTOClipboard(this, text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(s.startsWith("user/login")){
				//登录页面 user/login?goal_url=xxx
				if(s.contains("goal_url")){
					goalUrlAfterLogin = URLDecoder.decode(s.substring(s.indexOf("goal_url") + "goal_url".length() + 1));
				} else{
					goalUrlAfterLogin = null;
				}
				// The user is marked logged out before the login screen starts.
				app.isLogin = false;//先设定为未登录
				Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
				startActivityForResult(intent, REQUEST_CODE_FOR_LOGIN);
			}else if(s.startsWith("check_update")){
				//参数形如 message=xxx&constraint=0&downloadurl=xxx&bagname=xxx&size=xxx
				String strParams = s.substring(s.indexOf("?") + 1);
				// Pairs are matched by name prefix. For example,
				// message=Hi&constraint=1&downloadurl=u&size=20 fills message, constraint 1,
				// download URL and size 20. Without both a message and a download URL, only the
				// up-to-date toast is shown.
				String[] params = strParams.split("&");
				String message = null;
				String constraint = null;
				String downloadurl = null;
				String apkname = null;
				int size = 0;
				for (int i = 0; i < params.length; i++) {
					if(params[i].startsWith("message")){
						message = params[i].substring("message=".length());
					} else if(params[i].startsWith("constraint")){
						constraint = params[i].substring("constraint=".length());
					} else if(params[i].startsWith("downloadurl")){
						downloadurl = params[i].substring("downloadurl=".length());
					} else if(params[i].startsWith("bagname")){
						apkname = params[i].substring("bagname=".length());
					} else if(params[i].startsWith("size")){
						size = Utils.string2int(params[i].substring("size=".length()));
					}
				}
				if(!TextUtils.isEmpty(message) && !TextUtils.isEmpty(downloadurl)){
					VersionBean bean = new VersionBean();
	            	bean.setApk_name(apkname);
	            	bean.setConstraint(Utils.string2int(constraint));
					bean.setDownload_url(URLDecoder.decode(downloadurl));
	            	bean.setMsg(URLDecoder.decode(message));
					bean.setSize(size);
					ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					boolean serviceRun=false;
					// Scans running services by class name so that no second update prompt opens
					// while a download is already running.
					for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
						if ("com.ixvivel.bsxw.service.UpdateService".equals(service.service.getClassName())) {
							serviceRun=true;
							break;
						}
					}
					if(!serviceRun){
						Intent intent = new Intent(this, UpdateDialogActivity.class);
						intent.putExtra("version", bean);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}else{
						ToastUtil.showToastShort(getApplicationContext(), "正在下载新版本");
					}
				}else{
					ToastUtil.showToastShort(this, "已经是最新版本");
				}
			}
			else if(s.startsWith("specified_action")){
				// With need_login, the first pair after '?' is an activity class in this package,
				// and the command does nothing when not logged in. Each later pair is
				// key=value=Type, so id=5=Int adds the int extra id=5. The type names here use
				// Bool, unlike the JSON bridge. Any parse or start failure shows a toast.
				if(s.contains("need_login")){
					if(app.isLogin){
						try {
							String action = s.substring(s.indexOf("?") + 1);
							String[] keyvalues = action.split("&");
							
							Intent it = new Intent();
							it.setClassName(getPackageName(), keyvalues[0]);
							if(keyvalues.length>1){
								for(int i=1; i<keyvalues.length; i++){
									String[] params = keyvalues[i].split("=");
									if("String".equals(params[2])){
										it.putExtra(params[0], params[1]);
									}else if("Bool".equals(params[2])){
										it.putExtra(params[0], Boolean.parseBoolean(params[1]));
									}else if("Int".equals(params[2])){
										it.putExtra(params[0], Integer.parseInt(params[1]));
									}else if("Long".equals(params[2])){
										it.putExtra(params[0], Long.parseLong(params[1]));
									}else if("Float".equals(params[2])){
										it.putExtra(params[0], Float.parseFloat(params[1]));
									}else if("Double".equals(params[2])){
										it.putExtra(params[0], Double.parseDouble(params[1]));
									}
								}
							}
							startActivity(it);
							AnimUtil.pushLeftInAndOut(this);
							
						} catch (Exception e) {
							ToastUtil.showToastLong(this, "暂无响应，请稍后重试");
						}
					}
				}else{
					try {
						String action = s.substring(s.indexOf("?") + 1);
						String[] keyvalues = action.split("&");
						
						Intent it = new Intent();
						// Without need_login, the first pair is package=class, so an activity in
						// another app can be named.
						String[] pkgCls = keyvalues[0].split("=");
						it.setClassName(pkgCls[0], pkgCls[1]);
						if(keyvalues.length>1){
							for(int i=1; i<keyvalues.length; i++){
								String[] params = keyvalues[i].split("=");
								if("String".equals(params[2])){
									it.putExtra(params[0], params[1]);
								}else if("Bool".equals(params[2])){
									it.putExtra(params[0], Boolean.parseBoolean(params[1]));
								}else if("Int".equals(params[2])){
									it.putExtra(params[0], Integer.parseInt(params[1]));
								}else if("Long".equals(params[2])){
									it.putExtra(params[0], Long.parseLong(params[1]));
								}else if("Float".equals(params[2])){
									it.putExtra(params[0], Float.parseFloat(params[1]));
								}else if("Double".equals(params[2])){
									it.putExtra(params[0], Double.parseDouble(params[1]));
								}
							}
						}
						startActivity(it);
						AnimUtil.pushLeftInAndOut(this);
						
					} catch (Exception e) {
						ToastUtil.showToastLong(this, "暂无响应");
					}
				}
			}
			else if(s.contains("back_1")){
				doBackAction();
			}
			else if(s.contains("back_all")){
				finish();
			}
			
		}else if(url.startsWith("tel:")){
			try {
				Intent intentTle = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in; no call is placed.
				intentTle.setAction(Intent.ACTION_DIAL);
				intentTle.setData(Uri.parse(url));
				startActivity(intentTle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(url.startsWith("sms:")){
			try {
				// sms:123 becomes smsto:123, so a compose screen opens for that recipient.
				String to = url.substring(url.indexOf("sms:")+"sms:".length());

				Uri smsToUri = Uri.parse("smsto:"+to);
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				startActivity(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Returns the decoded value after tag= up to the next '&' or the end, or an empty string if
	 * there is none. For example, show_record_btn?tag=a%20b&x=1 gives "a b".
	 */
	private String getTagForUrl(String url) {
		ZLog.e("tagurl = "+url);
		String tag = "";
		String tagFlag = "tag=";
		boolean contains = url.contains(tagFlag);
		try {
			if(contains){
                int start = url.indexOf(tagFlag) + tagFlag.length();
                int length;
                if(url.indexOf("&", start) == -1){
                    length = url.length();
                } else{
                    length = url.indexOf("&", start);
                }
                tag = url.substring(start, length);
                tag = URLDecoder.decode(tag, "utf-8");
                ZLog.e(tag + "--" + start + "--" + length + "--" + url.indexOf("&", start));
            }

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tag;
	}

	
	/**
	 * 是否加载视频
	 */
	protected boolean isShowVideo(){
		// If a fullscreen video is showing, hides it and returns true, so the back action leaves
		// fullscreen before it touches history.
		boolean flag=false;
		if(null!=myWebChromeClient.myView){
			myWebChromeClient.onHideCustomView();
			flag=true;
		}
		return flag;
	}
	
	/**
	 * 分享成功后的回调请求
	 */
	private void sendRequestForShareCallBack() {
		// Sends a signed report of the share with request id 2. The answer goes to handleJson,
		// which may show the red packet popup.
		if(!isRequesting[2]){
			RequestParams params=new RequestParams();
			if(!TextUtils.isEmpty(shareId)){
				params.put("id", shareId);
			}
			if (!TextUtils.isEmpty(content_type)){
				params.put("content_type", content_type);
			}
			try {
				if (app.isLogin) params.put("uid", app.userInfo.getXn().getUid());
			} catch (Exception e) {
			}
			params.put("type", ShareTools.getInstance().getClickShareType());
			params = OkHttpUtils.customSignRequestParamsBSXW(params);

			OkHttpUtils.postCustomFixedParams(app.urls.getIndexArticleShareCallBackUrl(), params, 2, this);
		}
	}
	
	/**
     * 删除所有cookie
     *
     */
    private void removeCookie() {
        // Removes session cookies and all other cookies, then syncs; createInstance comes first
        // because getInstance needs an existing instance.
        try {
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeSessionCookie();
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

	@Override
	protected void onDestroy() {
		
		// Lets the page run window_close() before the WebView is destroyed. Each receiver is
		// unregistered in its own try block, because unregistering one that was never registered
		// throws IllegalArgumentException.
		super.onDestroy();
		//Activity回收的时候，调用js
		WebviewInstrumentation.loadUrl(mWebView, "javascript: window_close()");
		
		try {
			mWebView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			unregisterReceiver(wxPayCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			unregisterReceiver(wxCheckPayCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片到相册
	 */
	private void saveImg(final String url) {
		// The file name is the current time in milliseconds, so saves do not overwrite each other.
		// On success, the media scan broadcast makes the picture appear in the gallery; either
		// outcome closes the progress dialog.
		progressDialog = ProgressDialog.show(this, null, "正在保存图片...", true);
		final String picName = System.currentTimeMillis() + ".jpg";
		OkHttpUtils.download(url, null, new FileCallBack(ALBUM_PATH, picName, url) {
			@Override
			public void onResponse(File t, String url) {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + ALBUM_PATH + "/" + picName)));
				ToastUtil.showToastShort(getApplicationContext(), "已保存到手机相册");
				progressDialog.dismiss();
			}
			@Override
			public void onError(Call call, @Nullable  Response response, @Nullable Exception e, String url) {
				ToastUtil.showToastShort(getApplicationContext(), "图片保存失败");
				progressDialog.dismiss();
			}
		}, 0);
	}
	
	/**
	 * After a share, callback_type chooses the follow-up: js calls only share_success() on the
	 * page, nocall does nothing, all does both, and any other value, including empty, only reports
	 * to the server.
	 */
	ShareInterface shareInterface=new ShareInterface() {
		
		@Override
		public void shareSucceed() {
			
			showToast("分享成功");
			
			if("js".equals(callback_type)){
				WebviewInstrumentation.loadUrl(mWebView, "javascript: share_success()");
			}else if("nocall".equals(callback_type)){
				
			}else if("all".equals(callback_type)){
				sendRequestForShareCallBack();
				WebviewInstrumentation.loadUrl(mWebView, "javascript: share_success()");
			}else{
				sendRequestForShareCallBack();
			}
		}
		
		@Override
		public void shareErr() {
			
		}
	};
	
	/**
	 * 分享面板
	 * @param shareType
	 * @param shareInfo
	 */
	private void shareDialog(String shareType, String shareInfo) {
		// Reads title, intro, link, image, tip and an optional images_url array from the JSON and
		// opens the share panel; a parse error shows the failure toast.
		try {
			ZLog.i("shareDialog shareType:" + shareType);
			ZLog.i("shareDialog shareInfo:" + shareInfo);
			org.json.JSONObject json = new org.json.JSONObject(shareInfo);
			String title = json.optString("title");
			String intro = json.optString("intro");
			String link = json.optString("link");
			String image = json.optString("image");
			String hint = json.optString("tip");
			List<String> imgList = null;
			try {
				imgList = com.alibaba.fastjson.JSONArray.parseArray(json.getString("images_url"), String.class);
			} catch (Exception e) {
			}
			ShareTools.getInstance().setShareType(shareType).setDuotuHint(hint).showShareDialogSell(this, link, title, intro, image, imgList, shareInterface);
		} catch (Exception e) {
			showToastIcon("分享信息获取失败");
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据shareType做对应的分享
	 * @param shareType
	 * @param shareInfo
	 */
	private void share(String shareType, String shareInfo) {
		// wechat passes 0 and wechat_friend passes 1 to wechatShare. wechat_system needs
		// images_url, and without it the failure toast is shown. Other types do nothing.
		try {
			ZLog.i("shareType:"+shareType);
			ZLog.i("shareInfo:"+shareInfo);
			org.json.JSONObject json = new org.json.JSONObject(shareInfo);
			String title = json.optString("title");
			String intro = json.optString("intro");
			String link = json.optString("link");
			if("wechat".equals(shareType)){
				String image = json.optString("image");
				new WXUtil(this).wechatShare(0, link, title, intro, image);
			}else if("wechat_friend".equals(shareType)){
				String image = json.optString("image");
				new WXUtil(this).wechatShare(1, link, title, intro, image);
			}else if("wechat_system".equals(shareType)){//多图分享
				List<String> imgList = com.alibaba.fastjson.JSONArray.parseArray(json.getString("images_url"), String.class);
				String tip = json.optString("tip");
				ShareTools.getInstance().duotuWechatShare(this, title, intro, link, imgList, tip);
			}
		} catch (Exception e) {
			showToastIcon("分享信息获取失败");
			e.printStackTrace();
		}
	}
	
	/**
	 * Each start posts another timeout, and removeMessages(0) clears all of them at once. The bar
	 * starts at 5% of the width, for example 54 pixels on 1080. The title buttons and share data
	 * are reset, so each page has to send its show_* commands again.
	 */
	protected void onPageStart(WebView webView, String url, Bitmap favicon) {//WebClient页面开始加载监听
		showLoading();
		ZLog.i("onPageStarted isGoback=" + isGoback);
		lastUrl = url;
		ZLog.i("onPageStarted url=" + url);
		//加载超时计时
		mHandlerTimeout.sendEmptyMessageDelayed(0, 30000L);
		
		ViewGroup.LayoutParams params = tvProgress.getLayoutParams();
		params.width = (int) (screenWidth * 0.05f);
		tvProgress.setLayoutParams(params);
		tvProgress.setVisibility(View.VISIBLE);
		
		webLoadError=false;
		
		shareInfo = null;
		typeRightClicked = 0;
		titleIvRight.setVisibility(View.GONE);
		titleTvRight.setVisibility(View.GONE);
		llRecordEntrance.setVisibility(View.GONE);
	}

	/**
	 * After the first page, a stored togo address is loaded once and then cleared; otherwise the
	 * content view is made visible.
	 */
	protected void onPageFinish(WebView webView, String url) {//WebClient页面结束加载监听
		dismissLoading();
		refreshLayout.refreshFinish(0);
		if(!TextUtils.isEmpty(togo)){
			WebviewInstrumentation.loadUrl(mWebView, togo);
			togo = null;
		} else{
			webViewContent.setVisibility(View.VISIBLE);
		}
		// A page reached by a back step is asked for its audio markup, so music can be stopped.
		if(isGoback){
			WebviewInstrumentation.loadUrl(mWebView, "javascript:window.jkyjs.showSource((document.getElementsByTagName('audio')[0] || document.createElement('a')).innerHTML)");
		}
	}

	@Override
	protected void doBackAction() {
		if(!isShowVideo()&&!getWebGoBack()){
			super.doBackAction();
		}
	}

    /**
     * Opens the system picker for any file type. If no picker app exists, the WebView callback
     * gets null, so the page is not left waiting.
     */
    private void showDiloag4SelectFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "请选择"), FILE_SELECT_CODE);
        } catch (Exception ex) {
        	ToastUtil.showToastShort(this,"暂未安装文件选择工具");
            if(Build.VERSION.SDK_INT >= 21){
				myWebChromeClient.setOnReceiveValue5(null);
			}else{
				myWebChromeClient.setOnReceiveValue(null);
			}
        }
    }

	/**
	 * Used for WebView file chooser requests: camera, or a single photo from the album. The flag
	 * is set before dismiss so the dismiss listener does not report a cancel.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.dialog_for_getpic_btn_camera){
				dialogBtnClicked = true;
				PhotosUtil.getInstance().startCamera(APPWebActivity.this);
			}else if(v.getId()==R.id.dialog_for_getpic_btn_photos){
				dialogBtnClicked = true;
				PhotosUtil.getInstance().selectPictrue(APPWebActivity.this, false, 1, false, null);
			}
			dialogForImage.dismiss();
		}
	};

	/**
	 * A dismissal without a button click answers the pending chooser callback with null and logs a
	 * cancel event; then the flag is reset for the next dialog.
	 */
	private DialogInterface.OnDismissListener dismissListener=new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(!dialogBtnClicked){
				if(Build.VERSION.SDK_INT >= 21){
					myWebChromeClient.setOnReceiveValue5(null);
				}else{
					myWebChromeClient.setOnReceiveValue(null);
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("view", "appweb");
				map.put("version", "5.0+");
				map.put("appversion", "->" + android.os.Build.VERSION.SDK_INT);
				map.put("uuid", "->" + GetDeviceUniqueIDUtil.getDeviceUniqueId(getApplicationContext()));
				MobclickAgent.onEvent(APPWebActivity.this, "webgetImageCancel", map);
			}
			dialogBtnClicked=false;
		}
	};

	/**
	 * Used for native upload without cropping. The album allows up to uploadImageLimit pictures,
	 * with multi-select whenever the limit is not 1.
	 */
	private View.OnClickListener clickListenerImage=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.dialog_for_getpic_btn_camera){
				dialogBtnClicked = true;
				PhotosUtil.getInstance().startCamera(APPWebActivity.this);
			} else if(v.getId()==R.id.dialog_for_getpic_btn_photos){
				dialogBtnClicked = true;
				PhotosUtil.getInstance().selectPictrue(APPWebActivity.this, false, uploadImageLimit, uploadImageLimit == 1 ? false : true, null);
			}
			dialogForImage.dismiss();
		}
	};
	/**
	 * Used for native upload with one cropped picture; the result comes back through the 703, 704
	 * and 705 codes.
	 */
	private View.OnClickListener clickListenerImageCrop=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.dialog_for_getpic_btn_camera){
				dialogBtnClicked = true;
				PhotosUtil.getInstance().startCameraForCut(APPWebActivity.this);
			}else if(v.getId()==R.id.dialog_for_getpic_btn_photos){
				dialogBtnClicked = true;
				PhotosUtil.getInstance().selectPictrueForCut(APPWebActivity.this);
			}
			dialogForImage.dismiss();
		}
	};
	/**
	 * A cancel here clears the upload settings, so later picks go back to file chooser mode.
	 */
	private DialogInterface.OnDismissListener dismissListenerImage=new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(!dialogBtnClicked){
				uploadImageUrl = null;
				uploadImageCropWidth = 0;
				uploadImageCropHeight = 0;
				uploadImageLimit = 0;
			}
			dialogBtnClicked=false;
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("view", "appweb");
			map.put("resultCode", "->" + resultCode);
			map.put("appversion", "->" + android.os.Build.VERSION.SDK_INT);
			map.put("uuid", "->" + GetDeviceUniqueIDUtil.getDeviceUniqueId(getApplicationContext()));
			map.put("requestCode", "->" + requestCode);
			MobclickAgent.onEvent(APPWebActivity.this, "webgetImageRet", map);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(resultCode == RESULT_OK){//成功 RESULT_OK = -1
			
			if(requestCode == 702){//从相册拿

                final ArrayList<String> picFilePaths = intent.getStringArrayListExtra("select_result");
                if (TextUtils.isEmpty(uploadImageUrl)){
                    ZLog.i("picture = " + picFilePaths.get(0));
                    handleImage(intent, picFilePaths.get(0));
                }else {
                    handleImage(picFilePaths, null);
                }

			}else if(requestCode == 701){//拍照获取
                if(TextUtils.isEmpty(uploadImageUrl)){
                    if(!TextUtils.isEmpty(PhotosUtil.getInstance().getCameraPath())){
                        handleImage(intent, PhotosUtil.getInstance().getCameraPath());
                    }
                }else{
                    handleImage(new ArrayList<String>(), PhotosUtil.getInstance().getCameraPath());
                }
            }else if(requestCode==703){//裁剪
				PhotosUtil.getInstance().CutPicFormPictrue(this,intent,uploadImageCropWidth,uploadImageCropHeight);
			}else if(requestCode==704){//裁剪
				PhotosUtil.getInstance().CutPicFormCamera(this,intent,uploadImageCropWidth,uploadImageCropHeight);
			}else if(requestCode==705){
                File file = PhotosUtil.getInstance().getCutPic();
                if(file!=null){
                    handleImage(new ArrayList<String>(), file.getAbsolutePath());
                }else{
                    showToast("图片裁剪失败");
                }
            } else if(requestCode == FILE_SELECT_CODE){
                if(intent == null || intent.getData()==null){
                	ToastUtil.showToastShort(this,"文件读取失败");
                    if(Build.VERSION.SDK_INT >= 21){
						myWebChromeClient.setOnReceiveValue5(null);
					}else{
						myWebChromeClient.setOnReceiveValue(null);
					}
                }else{
                    if(Build.VERSION.SDK_INT >= 21){
						myWebChromeClient.setOnReceiveValue5(intent);
					}else{
						myWebChromeClient.setOnReceiveValue(intent.getData());
					}
                }
			
			}

		}else{

            // && binds tighter than ||, so this reads as ((701 or 702) with no upload URL) or the
            // file picker code. Only those cases had a WebView callback waiting, which is answered
            // with null.
            if((requestCode==701||requestCode==702)&&TextUtils.isEmpty(uploadImageUrl)||requestCode==FILE_SELECT_CODE){
				if(Build.VERSION.SDK_INT >= 21){
                    myWebChromeClient.setOnReceiveValue5(null);
				}else{
                    myWebChromeClient.setOnReceiveValue(null);
				}
            }
        }
	}

    /**
     * Starts a new upload batch. A single path takes priority over the list, and message 1 begins
     * the check and upload chain.
     */
    private void handleImage(ArrayList<String> imagePathList, String imagePath){
        uploadImagePathList = new ArrayList<String>();
        uploadImageUrlList = new ArrayList<String>();
        if(TextUtils.isEmpty(imagePath)){
            uploadImagePathList.addAll(imagePathList);
        }else{
            uploadImagePathList.add(imagePath);
        }
        mHandlerNative.sendEmptyMessage(1);
    }

    /**
	 * 缩放选中的图片并回传给网页的文件选择回调
	 * @param intent
	 */
	private void handleImage(Intent intent,String imagePath){
		// Scales the image to fit 800 by 800, saves it as a quality-100 JPEG under a fixed name,
		// and passes that file's Uri to the waiting chooser callback. A missing path or any
		// failure answers null instead.
		try {
			if(!TextUtils.isEmpty(imagePath)){
				//缩放图片
				Bitmap bm = ImageUtil.getSizedBitmap(800, 800, imagePath);
				String fileName = "upload_image_cache_small.jpg";
				SDCardHelper.saveBmpToSDCard(bm, 100, DIR_PROJECT, fileName);
				//JS上传
				bm.recycle();
				Uri uri = Uri.fromFile(new File(DIR_PROJECT + File.separator + fileName));
				// On API 21 and later the Uri has to be inside an Intent, so a new one is created
				// when the caller had none.
				if(intent==null){
					intent = new Intent();
				}
				intent.setData(uri);
				if (Build.VERSION.SDK_INT >= 21 ){
					myWebChromeClient.setOnReceiveValue5(intent);
				} else {
					myWebChromeClient.setOnReceiveValue(uri);
				}
			}else{
				ToastUtil.showToastShort(this,"图片加载失败，请重试");
				if (Build.VERSION.SDK_INT >= 21 ){
					myWebChromeClient.setOnReceiveValue5(null);
				} else {
					myWebChromeClient.setOnReceiveValue(null);
				}
			}
		} catch (Exception e) {
			ToastUtil.showToastShort(this,"图片加载失败，请重试");
			if (Build.VERSION.SDK_INT >= 21 ){
				myWebChromeClient.setOnReceiveValue5(null);
			} else {
				myWebChromeClient.setOnReceiveValue(null);
			}
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 触摸后重置返回标记
	 */
	@Override
	protected void dispatchTouchEventAction(MotionEvent ev) {
		// Any touch clears the back flag, so only a page reached by a back step with no touch in
		// between is checked for audio.
		super.dispatchTouchEventAction(ev);
		isGoback = false;
	}
	
	/**
	 * @param title	
	 * @param defContent 默认内容
	 * @param hint	提示语
	 */
	@SuppressLint("InflateParams")
	private void showDialog4AddReview(String title, String defContent, String hint){
		// The dialog is built the first time it is needed and reused. Dismissing it without Send
		// reports is_send false with the current text, then clears the field.
		if(viewAddReview == null){
			viewAddReview = mInflater.inflate(R.layout.dialog_web_review, null);
			viewAddReview.findViewById(R.id.dialog_web_review_tv_cancel).setOnClickListener(this);
			viewAddReview.findViewById(R.id.dialog_web_review_tv_send).setOnClickListener(this);
			
			tvAddReviewTitle = (TextView) viewAddReview.findViewById(R.id.dialog_web_review_tv_title);
			etAddReview = (EditText) viewAddReview.findViewById(R.id.dialog_web_review_et_content);
			
			dialogAddReview = new Dialog(this, R.style.DialogStyleNoFullBGChange);
            dialogAddReview.setContentView(viewAddReview);
            dialogAddReview.setCanceledOnTouchOutside(true);
            dialogAddReview.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ZLog.e("dialogBtnClicked review = "+dialogBtnClicked);
					if (!dialogBtnClicked) {
						String text = etAddReview.getText().toString().trim();
						text = "{\"is_send\":false, \"text\":\"" + text + "\"}";
						WebviewInstrumentation.loadUrl(mWebView, "javascript: callbackEditText('" + jsCallbackParams + "', '" + text + "')");
					}
					dialogBtnClicked = false;
					etAddReview.setText("");
				}
			});
            
            Window window = dialogAddReview.getWindow();
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams wml= window.getAttributes();
            wml.width = WindowManager.LayoutParams.MATCH_PARENT;
            wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wml.gravity= Gravity.BOTTOM;
		}
		
		// A non-empty default content fills the field with the cursor at its end; the hint is
		// applied only when there is no default content.
		tvAddReviewTitle.setText(title);
		
		if(!TextUtils.isEmpty(defContent)){
			etAddReview.setText(defContent);
			etAddReview.setSelection(defContent.length());
		}else if(!TextUtils.isEmpty(hint)){
			etAddReview.setHint(hint);
		}
		
		dialogAddReview.show();
		
		// The keyboard is requested 300 ms after show() through mHandlerNative message 0.
		mHandlerNative.sendEmptyMessageDelayed(0, 300);
	}
	
	/**
	 * Message 0 shows the keyboard. Message 1 checks the head of the queue: with no check_url or
	 * an empty queue it goes to 2, otherwise it sends an MD5 check. Message 2 uploads and removes
	 * the head, or, once the queue is empty, returns the collected URLs to the page. With two
	 * files and a check URL, the steps are: check A, upload A, check B, upload B, then return the
	 * results.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandlerNative = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				Utils.showKeyBoard(getApplicationContext(), etAddReview);
			}else if (msg.what == 1){
				if (TextUtils.isEmpty(check_url)){
					mHandlerNative.sendEmptyMessage(2);
				} else {
					if(uploadImagePathList.size() > 0){
						sendRequest4MD5Image(uploadImagePathList.get(0));
					}else{
						mHandlerNative.sendEmptyMessage(2);
                    }
				}
			} else if(msg.what == 2){
				//返回js图片url组
				if(uploadImagePathList.size() > 0){
					//连续上传
					sendRequest4UploadImage(uploadImagePathList.remove(0));
				}else{
					dismissLoading();
					// Each entry is followed by a comma, so two answers give ["a","b",]. Sending
					// the results then resets the upload settings.
					StringBuilder builder = new StringBuilder("[");
					for(String url : uploadImageUrlList){
						builder.append(url);
						builder.append(",");
					}
					builder.append("]");
					WebviewInstrumentation.loadUrl(mWebView, "javascript: callbackUploadImage('" + jsCallbackParams + "','" + builder.toString() + "')");
					uploadImageUrl = null;
					uploadImageCropWidth = 0;
					uploadImageCropHeight = 0;
					uploadImageLimit = 0;
				}
			}
		};
	};
	
	/**
	 * 本地裁剪后上传图片，获取服务器图片，返回前端js函数
	 */
	private void nativeUploadImage(String jsonParams){
		// upload_url is required; without it nothing is shown, and the field becomes empty because
		// optString returns an empty string. Cropping applies only when limit is 1 and both crop
		// sizes are above 0.
		try{
			org.json.JSONObject json = new org.json.JSONObject(jsonParams);
			uploadImageUrl = json.optString("upload_url");
			if(!TextUtils.isEmpty(uploadImageUrl)){
				uploadImageLimit = json.optInt("limit");
				check_url = json.optString("check_url");
				if(uploadImageLimit == 1){
					uploadImageCropWidth = json.optInt("crop_width");
					uploadImageCropHeight = json.optInt("crop_height");
					if(uploadImageCropWidth > 0 && uploadImageCropHeight > 0){
						dialogForImage = DialogForImage.makeDialogForGetPic(this, clickListenerImageCrop, dismissListenerImage);
					}else{
						dialogForImage = DialogForImage.makeDialogForGetPic(this, clickListenerImage, dismissListenerImage);
					}
				}else{
					dialogForImage = DialogForImage.makeDialogForGetPic(this, clickListenerImage, dismissListenerImage);
				}
				dialogForImage.show();
			}
		}catch(Exception e){
			e.printStackTrace();
			// If the JSON cannot be parsed, the source dialog is dismissed.
			dialogForImage.dismiss();
		}
	}
	
	/**
	 * Request ids 1 (MD5 check) and 3 (upload) are handled here and release their busy flag; other
	 * ids go to the base class. Code 200 passes the data on, 400 goes to handleResult400, and 5000
	 * or 5001 replace the content with a hint.
	 */
	@Override
	public void onSuccess(String json, String url, boolean isCache, int which) {
		if(which == 1 || which == 3){
			isRequesting[which] = false;
			ZLog.i("http", url);
			ZLog.jsonI("http", json);
			JsonBase jsonBase;
			try {
				jsonBase = JSONObject.parseObject(json, JsonBase.class);
			} catch (Exception e) {
				handleBaseJsonException();
				return;
			}
			if(jsonBase==null){
				handleBaseJsonException();
			}else{
				switch (jsonBase.getCode()) {
					case 200:
						handleJson(jsonBase.getData(), which);
						break;
					case 400:
						handleResult400(jsonBase.getMsg(), which);
						break;
					case 5000:
						initHintView();
						tvHint.setVisibility(View.VISIBLE);
						tvHint.setText(jsonBase.getMsg());
						vgContentLayout.setVisibility(View.GONE);
						break;
					case 5001:
						initHintView();
						tvHint.setVisibility(View.VISIBLE);
						tvHint.setText(jsonBase.getMsg());
						vgContentLayout.setVisibility(View.GONE);
						break;
					default:
						showToast(jsonBase.getMsg());
						break;
				}
			}
		}else{
			super.onSuccess(json, url, isCache, which);
		}
	}
	@Override
	protected void handleJson(String json, int which){
		super.handleJson(json, which);
		ZLog.i("handle json = " + json);
		if (which == 1){
			if(TextUtils.isEmpty(json)){
				mHandlerNative.sendEmptyMessage(2);
			}else{
				if(!json.startsWith("{") && !json.startsWith("[")){
					uploadImageUrlList.add("\"" + json + "\"");
				}else{
					uploadImageUrlList.add(json);
				}
				uploadImagePathList.remove(0);
				mHandlerNative.sendEmptyMessage(1);
			}
		} else if(which == 2){
            // For id 2, ret is the share reward. For example, "0.5" shows the popup with 0.5,
            // while 0 or an unparsable value shows nothing.
            shareId = null;
            float p;
            try {
                org.json.JSONObject obj = new org.json.JSONObject(json);
                String price = obj.optString("ret");
                p = Utils.string2float(price);
                if(p == 0){
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            showPopupWindowForRedPacket(p + "");
        } else if (which == 3) {
			// For id 3, the uploaded file was already removed from the queue by message 2, so
			// message 1 simply continues with the next file.
			if(!json.startsWith("{") && !json.startsWith("[")) {
				uploadImageUrlList.add("\"" + json + "\"");
			} else {
				uploadImageUrlList.add(json);
			}
			mHandlerNative.sendEmptyMessage(1);
		}
	}
	
	@Override
	protected void handleResult400(String msg, int which) {
		if (which == 1) {
			mHandlerNative.sendEmptyMessage(2);
		} else if(which == 2){
            shareId = null;
        } else if (which == 3) {
			mHandlerNative.sendEmptyMessage(1);
		} else {
			super.handleResult400(msg, which);
		}
	}
	@Override
	protected void handleNetError(Response response, int which) {
		if (which == 1) {
			mHandlerNative.sendEmptyMessage(2);
		} else if(which == 2){
            shareId = null;
        } else if (which == 3) {
			mHandlerNative.sendEmptyMessage(1);
		} else {
			super.handleNetError(response, which);
		}
	}
	
	/**
	 * Scales the image to fit 800 by 800, writes it to the cache file, and sends its MD5 as
	 * file_sign to check_url. An unreadable image is dropped from the queue and the chain
	 * continues.
	 */
	private void sendRequest4MD5Image(String filePath) {
		ZLog.i("upload img md5 path = " + filePath);
		if (!isRequesting[1]) {
			InputStream is = ImageUtil.BitmapToStream(800, 800, filePath);
			if(is == null){
				ToastUtil.showToastShort(this, "图片可能过大或已经损坏");
				uploadImagePathList.remove(0);
				mHandlerNative.sendEmptyMessage(1);
			} else {
				isRequesting[1] = true;
				showLoading();
				File img = FileUtil.Stream2File(is, DIR_PROJECT + "/upload_cache_image.jpg");
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				//file_sign
				String md5 = FileUtils.calculateMD5(img);
				RequestParams params = new RequestParams();
				params.put("file_sign", md5);
				params = OkHttpUtils.customSignRequestParamsXHT(params);
				OkHttpUtils.postCustomFixedParams(check_url, params, 1, this);
			}
		}
	}
	
	/**
	 * The file was already removed from the queue, so on a read failure message 1 simply moves on.
	 * Otherwise the scaled image is posted as img to the page's upload URL.
	 */
	private void sendRequest4UploadImage(String filePath) {
		ZLog.i("upload img path = " + filePath);
		if (!isRequesting[3]) {
			InputStream is = ImageUtil.BitmapToStream(800, 800, filePath);
			if(is == null){
				ToastUtil.showToastShort(this, "图片可能过大或已经损坏");
				mHandlerNative.sendEmptyMessage(1);
			} else {
				isRequesting[3] = true;
				showLoading();
				RequestParams params = new RequestParams();
				params = OkHttpUtils.customSignRequestParamsXHT(params);
				File img = FileUtil.Stream2File(is, DIR_PROJECT + "/upload_cache_image.jpg");
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("img", img);
				OkHttpUtils.postCustomFixedParams(uploadImageUrl, params, 3, this);
			}
		}
	}
	
	/**
	 * 显示红包入账提示
	 */
	private void showPopupWindowForRedPacket(String price) {
		// The popup is built once and reused; after it is shown, mhandlerRedBag closes it 3
		// seconds later. It is not shown while the activity is finishing.
		if(pwRedPacket == null){
			viewPopupRedPacket = mInflater.inflate(R.layout.layout_popupwindow_share_red_packet, null);
			pwRedPacket = new PopupWindow(viewPopupRedPacket, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tvRedPackePrice = (TextView) viewPopupRedPacket.findViewById(R.id.layout_popupwindow_red_packet_tv);
			pwRedPacket.setFocusable(true);
			pwRedPacket.setOutsideTouchable(true);
			pwRedPacket.setBackgroundDrawable(new BitmapDrawable());
			pwRedPacket.setAnimationStyle(R.style.popwin_red_packet_anim_style);
		}
		tvRedPackePrice.setText(String.format("分享获得\n+%s", price));
		if(!isFinishing()){
			pwRedPacket.showAtLocation(titleLayout, Gravity.CENTER, 0, 0);
			mhandlerRedBag.sendEmptyMessageDelayed(1, 3000);
		}
	}
	
	/**
	 * Closes the red packet popup when the 3-second message arrives, unless the activity is
	 * finishing.
	 */
	Handler mhandlerRedBag = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				if(isFinishing()){
					
				}else{
					if(pwRedPacket != null)
						pwRedPacket.dismiss();
				}
			}
		}
	};
	
	/**
	 *	向小能选定的商品发送消息，打开聊天窗口 
	 */
	private void startXNChat(XNChat xnChat){
		// The current page title and the start URL go into the chat parameters. When startChat
		// returns 0, the chat record is stored with the user's uid through TXNMsgListDao.
		chatparams = new ChatParamsBody();
		
		WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
		xnChat.setTitle(mWebBackForwardList.getCurrentItem().getTitle());//当前页标题
		xnChat.setWebUrl(webUrl);
		
		ZLog.e("xn", "标题 ："+xnChat.getTitle());
		chatparams.startPageTitle=xnChat.getTitle();
		chatparams.startPageUrl=xnChat.getWebUrl();
		chatparams.erpParam=xnChat.getItemparam();

		chatparams.itemparams.appgoodsinfo_type = 1;
		chatparams.itemparams.clientgoodsinfo_type=1;
		chatparams.itemparams.clicktoshow_type=1;
		chatparams.clickurltoshow_type=1;
		chatparams.itemparams.itemparam=xnChat.getItemparam();
		chatparams.itemparams.goods_id = xnChat.getGoods_id();
		
		int result = Ntalker.getInstance().startChat(getApplicationContext(), xnChat.getKefuGroupId(), xnChat.getKefuGroupName(), xnChat.getKefuid(), xnChat.getKefuname(), chatparams);
		
		if(result==0){
			ZLog.e("xn", "打开聊窗成功");
			xnChat.setUID(app.userInfo.getXn().getUid());
			TXNMsgListDao.getInstance(app).updateOrInsert(xnChat);
		}else{
			ZLog.e("xn", "打开聊窗失败，错误码:"+result);
		}
	}

}
