package com.ixvivel.bsxw.tabfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BaseFragment;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.ParamsInfo;
import com.ixvivel.bsxw.bean.ShareAccountBean;
import com.ixvivel.bsxw.bean.VersionBean;
import com.ixvivel.bsxw.common.Constants;
import com.ixvivel.bsxw.share.ShareTools;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.ui.UpdateDialogActivity;
import com.ixvivel.bsxw.utils.alipay.AlipayUtil;
import com.ixvivel.bsxw.utils.alipay.PayResult;
import com.ixvivel.bsxw.wxapi.WXPayUtil;
import com.ixvivel.libs.photos.DialogForImage;
import com.ixvivel.libs.photos.PhotosUtil;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.share.ShareInterface;
import com.ixvivel.libs.share.wechat.WXUtil;
import com.ixvivel.libs.tools.AnimUtil;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.ImageBigerDialog;
import com.ixvivel.libs.tools.ImageUtil;
import com.ixvivel.libs.tools.ManifestUtil;
import com.ixvivel.libs.tools.NetInfoParams;
import com.ixvivel.libs.tools.PackageUtil;
import com.ixvivel.libs.tools.SDCardHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.Utils;
import com.ixvivel.libs.tools.VersionUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;
import com.ixvivel.libs.views.pullableview.PullableWebView;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("HandlerLeak")
@Instrumented
public class WebFragment extends BaseFragment {

	/**
	 * Argument keys. initVariable reads the link with the literal "link", so a change to this
	 * value must also change that read.
	 */
	public static final String DATA_LINK = "link";
	public static final String DATA_TITLE = "title";

	/**
	 * Puts link and title into the argument bundle. Either may be null; a null or empty title
	 * makes setTitleViews show the app name instead.
	 */
	public static Fragment newInstance(String link, String title) {
		WebFragment fragment = new WebFragment();
		Bundle bundle = new Bundle();
		bundle.putString(DATA_LINK, link);
		bundle.putString(DATA_TITLE, title);
		fragment.setArguments(bundle);
		return fragment;
	}

	private String webUrl;

	private View tvProgress;
	private LinearLayout layoutError;
	private PullableWebView mWebView;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Set to true whenever a back navigation is issued and never cleared here; onPageStart only
	 * logs it.
	 */
	private boolean isGoback;
	/**
	 * Guards the WeChat pay receiver so repeated pay calls register it once; onDestroyView
	 * unregisters it.
	 */
	private boolean isPayWxCallbackSet;
	/**
	 * Width of the progress bar at 100 percent; the bar width is always a fraction of this value.
	 */
	private int screenWidth;

	/**
	 * True after a load error or the 30 second timeout, false again on each page start; while
	 * true, onProgressChanged will not reveal the WebView.
	 */
	private boolean webLoadError;

	/**
	 * Created on first use by the QQ group command and reused afterwards.
	 */
	private Tencent mTencent;

	/**
	 * The camera/gallery picker currently shown; each file chooser call replaces it and
	 * clickListener dismisses it before acting.
	 */
	private Dialog dilaogForImage;
	/**
	 * Folder for the resized upload image written by handleImage; resolved when the fragment
	 * object is built.
	 */
	public final String DIR_PROJECT = Environment.getExternalStorageDirectory().toString() + "/jky/webusecamora";

	final String jkyProtocol = "jkyprotocol://";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The base class runs first; the load below relies on webUrl having been filled from the
		// arguments by initVariable beforehand, otherwise a null URL is loaded.
		super.onCreateView(inflater, container, savedInstanceState);
		setContentViewRes(R.layout.act_webview_layout);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Lifts every thread-policy check, so disk or network work done on the main thread by
			// the helpers used here is not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			// The flag goes on the host activity's window, so hardware acceleration applies to the
			// whole activity, not only this fragment.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		setViews();
		// setViews has already run webviewSetting, so the first request already carries the custom
		// user agent and cookies.
		WebviewInstrumentation.loadUrl(mWebView, webUrl);
		// The load is issued even when offline; the error layout is simply shown over it.
		if (!NetInfoParams.getInstacne(getActivity()).isAvailable()) {
			layoutError.setVisibility(View.VISIBLE);
		}
		return fragmentView;
	}

	@Override
	protected void initVariable() {
		// Runs before onCreateView loads the page; a missing "link" argument leaves webUrl null.
		webUrl = getArguments().getString("link");
	}

	@Override
	protected void setTitleViews() {
		String title = getArguments().getString(DATA_TITLE);
		if(!TextUtils.isEmpty(title)){
			titleText.setText(title);
		}else{
			titleText.setText(R.string.app_name);
		}
		titleIvLeft.setVisibility(View.INVISIBLE);
		titleIvRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setViews() {
		mWebView = (PullableWebView)find(R.id.activity_main_webview);
		tvProgress = find(R.id.activity_main_webview_tv_progress);
		layoutError = (LinearLayout) find(R.id.act_webview_error);
		click(R.id.act_webview_error_btn);
		refreshLayout = (PullToRefreshLayout)find(R.id.act_webview_refresh_view);
		mWebView.setLoad(false);
		// Pulling down reloads the current page; onPageFinish ends the refresh animation.
		// Load-more is left empty.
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
	public void onHiddenChanged(boolean hidden) {
		// Pauses the WebView while the fragment is hidden, for example when another tab is shown,
		// and resumes it when it is visible again. The methods are called by reflection, and any
		// failure is only printed.
		super.onHiddenChanged(hidden);
		if(hidden){
			try {
				mWebView.getClass().getMethod("onPause").invoke(mWebView,(Object[])null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				mWebView.getClass().getMethod("onResume").invoke(mWebView,(Object[])null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void webviewSetting() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
		settings.setPluginState(android.webkit.WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Settings must be applied before the clients and the bridge below, and all of this must
		// happen before the first loadUrl.
		settings.setDatabaseEnabled(true);
		String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath(); // 设置定位的数据库路径
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(dir);
		settings.setDomStorageEnabled(true);
		// Order matters: user agent and cookies are set before any request, and the clients and
		// download listener are set before navigation callbacks arrive.
		setUserAgent(settings);
		setCookie();
		setWebViewClient();
		setWebChromeClient();
		setDownLoadListener();
		// Pages call these methods as window.jkyjs.name(...); the WebView runs them off the UI
		// thread, which is why each one only posts a Message.
		mWebView.addJavascriptInterface(new JavaScriptInterfaceJKY(), "jkyjs");
	}

	/**
	 * 设置 webView user-agent
	 */
	private void setUserAgent(final WebSettings settings){
		// Appends a marker and the version code. Example: version code 12 turns "...Mobile
		// Safari/537.36" into "...Mobile Safari/537.36 zhjky_bsxw_12 safari webkit;".
		String defaultAgent = settings.getUserAgentString();
		String agent = defaultAgent + " zhjky_bsxw_" + VersionUtil.getCurrentVersionCode(mActivity) + " safari webkit;";
		settings.setUserAgentString(agent);
	}

	/**
	 * 设置cookie
	 */
	protected void setCookie() {
		try {
			// The sync manager must be created before getInstance().sync() at the end can be used.
			CookieSyncManager.createInstance(getActivity());
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			// Three fixed hosts plus any extra hosts the application object lists; every host gets
			// the same cookie set.
			ArrayList<String> hostList = new ArrayList<String>();
			hostList.add("alpha.example");
			hostList.add("beta.example");
			hostList.add("gamma.example");
			if(app.cookieHost != null) {
				for(int i = 0; i < app.cookieHost.size(); i++){
					hostList.add(app.cookieHost.get(i));
				}
			}
			int versionCode = VersionUtil.getCurrentVersionCode(getActivity());
			String channel = ManifestUtil.getUmengChanel(getActivity());
			// Suffix placed after each name=value; the host is appended after the final
			// "domain=.", so host beta.example with version 12 gives "app_version=12; expires=...;
			// Max-Age=3600; path=/; domain=.beta.example".
			String cookieExpires = "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=.";
			for (String host : hostList) {
				// Identity cookies are written only while logged in, and their values come from
				// the stored user's cookie bean.
				if(app.isLogin) {
					cm.setCookie(host, "uid=" + app.userInfo.getCookies().getUid() + cookieExpires + host);
					cm.setCookie(host, "openid=" + app.userInfo.getCookies().getOpenid() + cookieExpires + host);
					cm.setCookie(host, "wechat_id=" + app.userInfo.getCookies().getWechat_id() + cookieExpires + host);
				}
				cm.setCookie(host, "app_version=" + versionCode + cookieExpires + host);
				cm.setCookie(host, "app_channel=" + channel + cookieExpires + host);
				// The extra user-info cookie is skipped when the string is null or empty.
				if(!TextUtils.isEmpty(app.cookieInfo)) {
					cm.setCookie(host, "app_cookie_info="+app.cookieInfo + cookieExpires + host);//用户附加信息
				}
			}
			// Flushes the cookies so the first page request sees them.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	protected void setWebViewClient() {
		// Kept in a field so the client stays referenced by the fragment.
		webClient = new MyWebClient();
		mWebView.setWebViewClient(webClient);
	}

	protected void setWebChromeClient() {
		myWebChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(myWebChromeClient);
	}

	protected void setDownLoadListener() {
		// Downloads are not handled in the WebView; the URL goes to whatever app handles
		// ACTION_VIEW, and having no such app only prints the exception.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
	 * JavaScript-facing bridge. Every method copies its arguments into a Message for mhandlerJS.
	 * That handler is tied to the looper of the thread that built the fragment, so UI work runs
	 * there and not on the bridge thread.
	 */
	public class JavaScriptInterfaceJKY {

		@JavascriptInterface
		public void goBack(boolean back) {
			// true steps back one history entry; false jumps back to the first entry (see
			// getWebGoBackIndex).
			Message msg = new Message();
			msg.what = JS_HANDLER_BACK;
			msg.obj = back;
			mhandlerJS.sendMessage(msg);
		}

		@JavascriptInterface
		public void copyText(String text) {
			Message msg = new Message();
			msg.what = JS_HANDLER_COPYTEXT;
			msg.obj = text;
			mhandlerJS.sendMessage(msg);
		}

		@JavascriptInterface
		public void shareDialog(String type, String shareInfo) {
			Message msg = new Message();
			msg.what = JS_HANDLER_SHOW_SHARE;
			Bundle data = new Bundle();
			data.putString("type", type);
			data.putString("shareInfo", shareInfo);
			msg.setData(data);
			mhandlerJS.sendMessage(msg);
		}

		@JavascriptInterface
		public void share(String type, String shareInfo) {
			Message msg = new Message();
			msg.what = JS_HANDLER_SHARE;
			Bundle data = new Bundle();
			data.putString("type", type);
			data.putString("shareInfo", shareInfo);
			msg.setData(data);
			mhandlerJS.sendMessage(msg);
		}

		@JavascriptInterface
		public void goNativeActivity(String clsName, String paramsJson) {
			Message msg = new Message();
			msg.what = JS_HANDLER_GONATIVE_ACT;
			Bundle data = new Bundle();
			data.putString("clsName", clsName);
			data.putString("paramsJson",paramsJson);
			msg.setData(data);
			mhandlerJS.sendMessage(msg);
		}

		@JavascriptInterface
		public void goTabPos(int pos,String paramsJson) {
			Message msg = new Message();
			msg.what = JS_HANDLER_GONATIVE_TAB;
			Bundle data = new Bundle();
			data.putInt("pos", pos);
			data.putString("paramsJson",paramsJson);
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
			Message msg = new Message();
			msg.what = JS_HANDLER_IMAGE_BIG;
			msg.obj = url;
			mhandlerJS.sendMessage(msg);
		}

		@JavascriptInterface
		public void pay_alipay(String payInfo){
			ZLog.i("payInfo = "+payInfo);
			Message msg = new Message();
			msg.what = JS_HANDLER_PAY_ALIPAY;
			msg.obj = payInfo;
			mhandlerJS.sendMessage(msg);
		}

		@JavascriptInterface
		public void pay_wechat(String tradeNo){
			ZLog.i("tradeNo = "+tradeNo);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("tradeNo", tradeNo);
			msg.setData(data);
			msg.what = JS_HANDLER_PAY_WECHAT;
			mhandlerJS.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void checkWechatPay(){
			mhandlerJS.sendEmptyMessage(JS_HANDLER_CHECK_WXPAY);
		}
		
		@JavascriptInterface
		public void openWeChat(){// 打开微信
			ZLog.i("打开微信");
			Message msg = new Message();
			msg.what = JS_HANDLER_OPEN_WECHAT;
			mhandlerJS.sendMessage(msg);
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

	}

	/**
	 * Message codes used only within mhandlerJS; each bridge method maps to exactly one, and new
	 * codes must not reuse these values.
	 */
	private final int JS_HANDLER_BACK = 1, JS_HANDLER_COPYTEXT = 2, JS_HANDLER_SHOW_SHARE = 3, JS_HANDLER_SHARE = 4,
			JS_HANDLER_GONATIVE_ACT = 5,JS_HANDLER_IMAGE_BIG = 6,JS_HANDLER_LOGIN = 7,JS_HANDLER_LOGOUT = 8,JS_HANDLER_GONATIVE_TAB = 9,
			JS_HANDLER_OPENQQ = 10,JS_HANDLER_OPENQQGROUP = 11,JS_HANDLER_REFRESH = 12,JS_HANDLER_CHECK_WXPAY = 13,
			JS_HANDLER_PAY_ALIPAY = 20,JS_HANDLER_PAY_WECHAT = 21,JS_HANDLER_OPEN_WECHAT = 22;
	@SuppressLint("HandlerLeak")
	Handler mhandlerJS = new Handler() {
		@SuppressWarnings("deprecation")
		@SuppressLint({ "NewApi", "ShowToast" })
		public void handleMessage(Message msg) {

			if (msg.what == JS_HANDLER_BACK) {
				// The value was boxed into msg.obj by goBack and is unboxed here; the return
				// values of the back helpers are dropped.
				boolean back = (boolean) msg.obj;
				if(back){
					getWebGoBack();
				}else{
					getWebGoBackIndex();
				}
			} else if (msg.what == JS_HANDLER_COPYTEXT) {
				String text = (String) msg.obj;
				// Above API 11 the android.content clipboard is used, otherwise the older
				// android.text one; both take plain text through setText.
				if (Build.VERSION.SDK_INT > 11) {
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				}
				ToastUtil.showToastShort(getActivity(), "内容已复制到剪切板上");
			} else if (msg.what == JS_HANDLER_SHOW_SHARE){
				Bundle data = msg.getData();
				String shareInfo = data.getString("shareInfo");
				String type = data.getString("type");
				shareDialog(type,shareInfo);
			} else if (msg.what == JS_HANDLER_SHARE){
				Bundle data = msg.getData();
				String shareInfo = data.getString("shareInfo");
				String type = data.getString("type");
				share(type,shareInfo);
			} else if (msg.what == JS_HANDLER_GONATIVE_ACT){
				Bundle data = msg.getData();
				String clsName = data.getString("clsName");
				String paramsJson  = data.getString("paramsJson");
				ZLog.i("paramsJson = "+paramsJson);
				// Targets a class inside this app's own package by name.
				Intent it = new Intent();
				it.setClassName(getActivity().getPackageName(), clsName);
				try {
					if(!TextUtils.isEmpty(paramsJson)) {
						// Each element becomes one extra. Example:
						// [{"type":"Int","key":"id","value":"5"}] puts Integer 5 under "id". Types
						// other than String, Boolean, Int, Long, Float and Double are skipped.
						JSONArray jsarr = new JSONArray(paramsJson);
						if (jsarr != null) {
							for (int i = 0; i < jsarr.length(); i++) {
								ParamsInfo paramsInfo = JSONObject.parseObject(jsarr.getString(i), ParamsInfo.class);
								if ("String".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), paramsInfo.getValue());
								} else if ("Boolean".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), Boolean.valueOf(paramsInfo.getValue()));
								} else if ("Int".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), Integer.valueOf(paramsInfo.getValue()));
								} else if ("Long".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), Long.valueOf(paramsInfo.getValue()));
								} else if ("Float".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), Float.valueOf(paramsInfo.getValue()));
								} else if ("Double".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), Double.valueOf(paramsInfo.getValue()));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(it);
				AnimUtil.pushLeftInAndOut(getActivity());
			} else if (msg.what == JS_HANDLER_GONATIVE_TAB){
				Bundle data = msg.getData();
				int pos = data.getInt("pos",0);
				String paramsJson  = data.getString("paramsJson");
				ZLog.i("paramsJson = "+paramsJson);
				// No activity is started here: the receiver of this action reads "tab_pos" and the
				// extras.
				Intent it = new Intent("intent_action_show_msg_fragment_bsxw");
				it.putExtra("tab_pos", pos);
				try {
					if(!TextUtils.isEmpty(paramsJson)) {
						JSONArray jsarr = new JSONArray(paramsJson);
						if (jsarr != null) {
							for (int i = 0; i < jsarr.length(); i++) {
								ParamsInfo paramsInfo = JSONObject.parseObject(jsarr.getString(i), ParamsInfo.class);
								if ("String".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), paramsInfo.getValue());
								} else if ("Boolean".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), Boolean.valueOf(paramsInfo.getValue()));
								} else if ("Int".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), Integer.valueOf(paramsInfo.getValue()));
								} else if ("Long".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), Long.valueOf(paramsInfo.getValue()));
								} else if ("Float".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), Float.valueOf(paramsInfo.getValue()));
								} else if ("Double".equals(paramsInfo.getType())) {
									it.putExtra(paramsInfo.getKey(), Double.valueOf(paramsInfo.getValue()));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mActivity.sendBroadcast(it);
			} else if (msg.what == JS_HANDLER_IMAGE_BIG){
				String url = (String)msg.obj;
				new ImageBigerDialog(getActivity(), url);
			} else if (msg.what == JS_HANDLER_LOGIN){
				// A login request from the page is only logged.
				ZLog.i("js login");
			} else if (msg.what == JS_HANDLER_LOGOUT){
				ZLog.i("js logout");
				// Every WebView cookie is cleared before the app-wide logout broadcast is sent.
				removeCookie();
				mActivity.sendBroadcast(new Intent("intent_action_login_out_bsxw"));
			} else if (msg.what == JS_HANDLER_REFRESH){
				ZLog.i("js refresh");
				// Starts the pull-to-refresh animation; the refresh listener set in setViews is
				// what reloads.
				refreshLayout.autoRefresh();
			} else if (msg.what == JS_HANDLER_PAY_ALIPAY){
				String payInfo = (String)msg.obj;
				// The helper reports back to alipayHandler, which calls a JavaScript function in
				// the page.
				AlipayUtil.getInstance(getActivity()).pay(payInfo,alipayHandler);
			} else if (msg.what == JS_HANDLER_PAY_WECHAT){
				// The receiver is registered on the first pay call only and stays registered until
				// onDestroyView.
				if(!isPayWxCallbackSet) {
					getActivity().registerReceiver(wxPayCallback, new IntentFilter("intent_action_weixin_pay_bsxw"));
					isPayWxCallbackSet = true;
				}
				Bundle data = msg.getData();
				String payOrderNo = data.getString("tradeNo");
				try {
					// The tradeNo argument is parsed as JSON; if it is not valid JSON, a toast is
					// shown and the page reloads.
					org.json.JSONObject json = new org.json.JSONObject(payOrderNo);
					String tradeNo = json.optString("tradeNo");
					// When the pay helper reports it could not start, the page reloads so it can
					// offer payment again.
					if(!WXPayUtil.getInstance(getActivity()).wxPay(tradeNo, data.getString("time"))) {
						mWebView.reload();
					}
				} catch (JSONException e) {
					ToastUtil.showToastShort(getActivity(),"订单号获取失败，请重新支付");
					mWebView.reload();
				}

			} else if (msg.what == JS_HANDLER_CHECK_WXPAY){
				// This receiver is registered on each check request; onDestroyView unregisters it.
				getActivity().registerReceiver(wxCheckPayCallback,new IntentFilter("intent_action_weixin_check_pay_bsxw"));
				ShareConstant.getInstance(app).setWXAppid(WXPayUtil.WX_APP_ID);//设置微信的appid
				// The WeChat app id is switched to the pay app id before the login is started.
				new WXUtil(getActivity()).wxLogin();
			} else if (msg.what == JS_HANDLER_OPENQQ) {

				String qqnumber = (String) msg.obj;
				// 判断手机上是否安装QQ
				if (!PackageUtil.isQQClientAvailable(getActivity())) {
					showToast("您还未安装QQ客户端，无法咨询客服");
				} else {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqnumber;
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(in);
				}
			} else if (msg.what == JS_HANDLER_OPENQQGROUP) {
				String qqnumber = (String) msg.obj;
				// 判断手机上是否安装QQ
				if (!PackageUtil.isQQClientAvailable(getActivity())) {
					showToast("您还未安装QQ客户端，无法咨询客服");
				} else {
					// The Tencent instance is created once and reused for later group joins.
					if(mTencent == null){
						mTencent = Tencent.createInstance(Constants.TencentAppId, getActivity());
					}
					mTencent.joinQQGroup(getActivity(), qqnumber);
				}
			} else if (msg.what == JS_HANDLER_OPEN_WECHAT) {
				// Opens WeChat only if its client is installed, otherwise a toast is shown.
				if (!new WXUtil(getActivity()).isInstall()) {
					showToast("您还未安装微信客户端，无法打开微信客户端");
				} else {
					new WXUtil(getActivity()).startWeixin();
				}
			}
		}
	};
	
	/**
	 * Receives Alipay helper results: what 10 carries the raw result string, what 11 a check
	 * result that is only shown as a toast.
	 */
	Handler alipayHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10: {
				PayResult payResult = new PayResult((String) msg.obj);
				ZLog.i("payResult = "+payResult.toString());
				String resultStatus = payResult.getResultStatus();
				// Status "9000" calls zfb_success() in the page; any other status calls zfb_fail
				// with the status as a quoted string.
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtil.showToastShort(getActivity(), "支付成功");
					WebviewInstrumentation.loadUrl(mWebView, "javascript: zfb_success()");
				} else {
					WebviewInstrumentation.loadUrl(mWebView, "javascript: zfb_fail('"+resultStatus+"')");
				}
				break;
			}
			case 11:
				ToastUtil.showToastShort(getActivity(), "检查结果为：" + msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Called by the WeChat pay result broadcast; the page learns the outcome through wzf_success
	 * or wzf_fail.
	 */
	private BroadcastReceiver wxPayCallback = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag counts as 0, the success branch; for example, flag -2 calls
			// "javascript: wzf_fail('-2')".
			int flag = intent.getIntExtra("flag", 0);
			if(flag == 0){ // 支付成功
				WebviewInstrumentation.loadUrl(mWebView, "javascript: wzf_success()");
			}else{
				WebviewInstrumentation.loadUrl(mWebView, "javascript: wzf_fail('"+flag+"')");
			}
		}
	};
	
	/**
	 * Passes the login code from the WeChat auth broadcast to the page's appWxAuth2 function.
	 */
	private BroadcastReceiver wxCheckPayCallback = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			// 转义后再拼入 JS 字符串
			if (code != null) {
				// Backslashes are doubled before quotes are escaped; the reverse order would
				// double the backslash just added before each quote. Example: a\b'c becomes
				// a\\b\'c.
				code = code.replace("\\", "\\\\").replace("'", "\\'");
			}
			// A missing code is concatenated as the text null, so the page receives 'null'.
			WebviewInstrumentation.loadUrl(mWebView, "javascript: appWxAuth2('"+code+"')");
		}
	};

	/**
	 * Returns true after stepping back one history entry and showing the WebView again in place of
	 * the error layout; returns false when there is no history or no WebView, so callers can fall
	 * back to closing.
	 */
	public boolean getWebGoBack(){
		boolean handled = true;
		if (mWebView != null && mWebView.canGoBack()) {
			isGoback = true;
			layoutError.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.goBack();
			mWebView.setVisibility(View.VISIBLE);
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	* 返回首页面
	*/
	public boolean getWebGoBackIndex(){
		boolean handled = true;
		if (mWebView != null && mWebView.canGoBack()) {
			isGoback = true;
			layoutError.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
			// Assumes the current page is the last entry. Example: a history of 4 entries gives
			// -3, moving from index 3 to index 0.
			int toPos = -mWebBackForwardList.getSize() + 1;
			mWebView.goBackOrForward(toPos);
			// The title is read from the list copied before the jump.
			String title = mWebBackForwardList.getCurrentItem().getTitle();
			ZLog.e("title11=" + title);
			titleText.setText(title);
			mWebView.setVisibility(View.VISIBLE);
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * 1 means the page sent show_share_btn and the right title icon triggers a share; other values
	 * leave that icon without an action.
	 */
	private int typeRightClicked;
	/**
	 * Share payload taken from the last show_share_btn link; onPageStart clears it for each new
	 * page.
	 */
	private String shareInfo;
	@Override
	protected void doClickAction(int viewId){
		switch (viewId) {
			case R.id.title_iv_left:
				doBackAction();
				break;
			case R.id.act_webview_error_btn:
				mWebView.reload();
				break;
			// Steps back in the WebView when possible, otherwise uses the base class back action.
			case R.id.page_tv_hint:
				if(!getWebGoBack()){
					super.doBackAction();
				}
				break;
			// The stored payload is rewrapped as a share link and sent through the same parser as
			// page links.
			case R.id.title_iv_right:
				if(typeRightClicked == 1) {
					String url = "jkyprotocol://share?" + shareInfo;
					onOverrideUrlLoading(mWebView, url);
				}
				break;
		}
	}

	/**
	 * 分享信息
	 * @param shareType
	 * @param shareInfo
	 */
	private void shareDialog(String shareType, String shareInfo) {
		try {
			ZLog.i("shareDialog shareType:" + shareType);
			ZLog.i("shareDialog shareInfo:" + shareInfo);
			org.json.JSONObject json = new org.json.JSONObject(shareInfo);
			String title = json.optString("title");
			String intro = json.optString("intro");
			String link = json.optString("link");
			String image = json.optString("image");
			List<String> imgList = null;
			// images_url is optional; if it is missing or unparsable, imgList stays null and the
			// dialog opens without it.
			try {
				imgList = com.alibaba.fastjson.JSONArray.parseArray(json.getString("images_url"), String.class);
			} catch (Exception e) {
			}
			ShareTools.getInstance().setShareType(getContext(),shareType)
					.showShareDialogSell(getActivity(),link,title,intro,image,imgList);
		} catch (Exception e) {
			showToastIcon("分享信息获取失败");
			e.printStackTrace();
		}
	}

	/**
	 * 分享的信息
	 * @param shareType
	 * @param shareInfo
	 */
	private void share(String shareType, String shareInfo) {
		try {
			ZLog.i("shareType:" + shareType);
			ZLog.i("shareInfo:" + shareInfo);
			org.json.JSONObject json = new org.json.JSONObject(shareInfo);
			String title = json.optString("title");
			String intro = json.optString("intro");
			String link = json.optString("link");
			// "wechat" uses scene 0 and "wechat_friend" uses scene 1 of the same WeChat share
			// call.
			if ("wechat".equals(shareType)) {
				String image = json.optString("image");
				new WXUtil(getActivity()).wechatShare(0, link, title, intro, image);
			} else if ("wechat_friend".equals(shareType)) {
				String image = json.optString("image");
				new WXUtil(getActivity()).wechatShare(1, link, title, intro, image);
			} else if ("wechat_system".equals(shareType) || "wechat_images".equals(shareType)) {
				List<String> imgList = com.alibaba.fastjson.JSONArray.parseArray(json.getString("images_url"), String.class);
				ShareTools.getInstance().duotuWechatShare(getActivity(), imgList, "下载商品图片到手机，去微信发朋友圈赚高额佣金", title + "\n" + intro);
			}
		} catch (Exception e) {
			showToastIcon("分享信息获取失败");
			e.printStackTrace();
		}
	}

	/**
	 * Routes page life-cycle events to onPageStart and onPageFinish, and keeps all navigation
	 * under this fragment's control.
	 */
	class MyWebClient extends WebViewClient {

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
			// Protocol, tel and sms links are handled by onOverrideUrlLoading. Other http(s) links
			// open in a new app web activity, and any other scheme is dropped. An empty URL or
			// about:blank makes the WebView step back.
			if (!TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
				if (!onOverrideUrlLoading(view, url)) {
					if (url.startsWith("http://") || url.startsWith("https://")) {
						ActivityJump.toAppWebActivity(mActivity, url,null);
					}
				}
			} else {
				getWebGoBack();
			}
			// Returning true means the WebView itself never follows a link, so this fragment stays
			// on its first page apart from reloads and history moves.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			ZLog.e("onReceivedError："+description);
			dismissLoading();
			webLoadError =  true;
			layoutError.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}
	}

	/**
	 * Called for every page start, including reloads and history moves.
	 */
	protected void onPageStart(WebView mWebView, String url, Bitmap favicon) {
		showLoading();
		ZLog.i("onPageStarted isGoback=" + isGoback);
		ZLog.i("onPageStarted url=" + url);
		// If onProgressChanged has not removed message 0 within 30 seconds, mHandlerTimeout shows
		// the error layout.
		mHandlerTimeout.sendEmptyMessageDelayed(0, 30000);
		ViewGroup.LayoutParams params = tvProgress.getLayoutParams();
		// The bar starts at 5 percent of screenWidth so it is visible before the first progress
		// event.
		params.width = (int)(screenWidth * 0.05f);
		tvProgress.setLayoutParams(params);
		tvProgress.setVisibility(View.VISIBLE);
		webLoadError = false;
		// Share state is per page: each new page must send show_share_btn again for the right icon
		// to return.
		shareInfo = null;
		titleIvRight.setVisibility(View.GONE);
	}

	/**
	 * Does not remove the timeout; only onProgressChanged does that.
	 */
	protected void onPageFinish(WebView view, String url) {
		dismissLoading();
		refreshLayout.refreshFinish(0);
	}

	@SuppressLint("NewApi")
	public class MyWebChromeClient extends WebChromeClient {

		/**
		 * Pending file-input callbacks: the single-Uri form for the older openFileChooser calls,
		 * and the Uri array form for onShowFileChooser.
		 */
		private ValueCallback<Uri> mUploadMessage;
		private ValueCallback<Uri[]> mUploadMessages;
		/**
		 * The fullscreen view currently in the WebView's place, or null; isShowVideo reads it.
		 */
		public View myView = null;
		private WebChromeClient.CustomViewCallback myCallback = null;


		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Every origin is granted location access, and the grant is not remembered.
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			ZLog.i("message = " + message);
			boolean handled;
			try {
				message = URLDecoder.decode(message, "utf-8");
				org.json.JSONObject json = new org.json.JSONObject(message);
				String msg = json.optString("msg");
				String btn = json.optString("btn");
				DialogUtil.showDialog(getActivity(), null, msg, btn, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_prompt_btn_ok) {
							ZLog.i("alert btn onclick");
							result.confirm();
						}
					}
				}, false);
				handled = true;
			} catch (Exception e) {
				// When decoding or JSON parsing fails, the default alert is used; it receives the
				// decoded text if decoding had already succeeded.
				handled = super.onJsAlert(view, url, message, result);
			}
			return handled;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			boolean handled;
			try {
				message = URLDecoder.decode(message, "utf-8");
				org.json.JSONObject json = new org.json.JSONObject(message);
				String msg = json.optString("msg");
				String btn_ok = json.optString("btn_ok");
				String btn_cancel = json.optString("btn_cancel");
				DialogUtil.showDialog(getActivity(), null, msg, btn_ok, btn_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_prompt_btn_ok) {
							result.confirm();
						}
					}
				}, true, false, false, false, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				handled = true;
			} catch (Exception e) {
				handled = super.onJsConfirm(view, url, message, result);
			}
			return handled;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("温馨提示").setMessage(message);
			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			et.setText(defaultValue);
			builder.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm(et.getText().toString());
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					});

			builder.create().show();
			return true;
		}

		private Intent createChooserIntent(Intent... intents) {
			Intent chooser = new Intent(Intent.ACTION_CHOOSER);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
			chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
			return chooser;
		}

			/* android < 3.0 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			ZLog.i("openFileChooser <3.0");
			ZLog.i("openFileChooser <3.0  execute");
			dilaogForImage = DialogForImage.makeDialogForGetPic(getActivity(), clickListener);
			dilaogForImage.show();
		}
			// For Android 3.0+
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		ZLog.i("openFileChooser 3.0--4.0");
		ZLog.i("openFileChooser 3.0--4.0 execute");
				mUploadMessage = uploadMsg;
				if ("image/*".equals(acceptType)) {
					dilaogForImage = DialogForImage.makeDialogForGetPic(getActivity(), clickListener);
					dilaogForImage.show();
				} else {
					showToast("不支持的文件类型");
				}
	}

	// For Android > 4.1
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		ZLog.i("openFileChooser 4.0++"+acceptType);
		ZLog.i("openFileChooser 4.0++execute"+acceptType);
			mUploadMessage = uploadMsg;
			if ("image/*".equals(acceptType)) {
				dilaogForImage = DialogForImage.makeDialogForGetPic(getActivity(), clickListener);
				dilaogForImage.show();
			} else {
				showToast("不支持的文件类型");
			}
	}

	// For Android > =5.0
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		ZLog.i("openFileChooser 5.0++");
		String type = "image/*";
		if(fileChooserParams.getAcceptTypes() != null)
			type = fileChooserParams.getAcceptTypes()[0];
		ZLog.i("openFileChooser 5.0++execute"+type);
		mUploadMessages = filePathCallback;
		if ("image/*".equals(type)) {
			dilaogForImage = DialogForImage.makeDialogForGetPic(getActivity(), clickListener);
			dilaogForImage.show();
		} else {
			showToast("不支持的文件类型");
			// A rejected type is reported to the page at once as no selection.
			filePathCallback.onReceiveValue(null);
		}
		return true;
	}

		public ValueCallback<Uri> getUploadMessage() {
			return mUploadMessage;
		}

		/**
		 * parseResult reads the chosen Uri from the intent's data; a null intent reports no
		 * selection. mUploadMessages must have been set by onShowFileChooser.
		 */
		public void setOnReceiveValue5(Intent data) {
			if(data != null){
				mUploadMessages.onReceiveValue(FileChooserParams.parseResult(Activity.RESULT_OK, data));
			}else{
				mUploadMessages.onReceiveValue(null);
			}
		}

		/**
		 * Hands the single Uri, or null, to the callback stored by openFileChooser.
		 */
		public void setOnReceiveValue(Uri data) {
			if(data != null){
				mUploadMessage.onReceiveValue(data);
			}else{
				mUploadMessage.onReceiveValue(null);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			ZLog.i("url = "+view.getUrl());
			ZLog.i("newProgress = " + newProgress);
			ViewGroup.LayoutParams params = tvProgress.getLayoutParams();
			// Example: a screenWidth of 1080 at 40 percent gives a width of 432.
			params.width = (int)(screenWidth * (newProgress / 100f));
			tvProgress.setLayoutParams(params);
			if (newProgress >= 100) {
				tvProgress.setVisibility(View.GONE);
			} else {
				tvProgress.setVisibility(View.VISIBLE);
			}
			// Past 60 percent with no error, the page is shown and the pending timeout is
			// cancelled.
			if (newProgress > 60 && !webLoadError) {
				layoutError.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mHandlerTimeout.removeMessages(0);
			}
		}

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
			// The WebView is removed rather than hidden; onHideCustomView adds it back.
			parent.removeView(mWebView);
			parent.addView(view);
			myView = view;
			myCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			long id = Thread.currentThread().getId();
			ZLog.d("WidgetChromeClient", "rong debug in hideCustom Ex: " + id);
			if (myView != null){
				if(myCallback != null){
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				try {
					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					parent.addView(mWebView);
					myView = null;
				}catch (Exception e){
					myView = null;
					mWebView.goBack();
				}
			}
		}
	}

	/**
	 * Handles links that must not load as pages. Returns true when the URL was consumed and false
	 * when shouldOverrideUrlLoading should decide. Unknown jkyprotocol commands also return false,
	 * and since they are not http(s) they are then dropped.
	 */
	private boolean onOverrideUrlLoading(WebView view, String url) {
		ZLog.e("url = " + url);
		boolean contain = url.startsWith("jkyprotocol://");
		if (contain) {
			String s = url.substring("jkyprotocol://".length());
			if (s.startsWith("show_share_btn")){
				typeRightClicked = 1;
				// Everything after the first '?' is kept unchanged. Without a '?', indexOf gives
				// -1, so the whole command text is stored.
				shareInfo = s.substring(s.indexOf("?") + 1);
				titleIvRight.setVisibility(View.VISIBLE);
				titleIvRight.setImageResource(R.drawable.ic_index_video_share);
				return true;
			}else if (s.startsWith("share")) {
				try {
					String s1 = URLDecoder.decode(s, "utf-8");
					ZLog.i("url:" + s1);
					String info = s1.substring(s1.indexOf("?") + 1);
					org.json.JSONObject json = new org.json.JSONObject(info);
					String code = json.optString("code");
					if ("success".equals(code)) {
						String type = json.optString("share");
						String link = json.optString("link");
						String token = json.optString("token");
						// Both values are only stored and logged here.
						callback_type = json.optString("callback_type");
						content_type = json.optString("content_type");
						ZLog.i("callback_type = "+callback_type);
						ZLog.i("content_type = "+content_type);
						String appidstr = json.optString("appid");
						int accountid = json.optInt("account");
						// The numeric account id is matched against the configured share accounts
						// to find a WeChat app id.
						List<ShareAccountBean> accountList = app.commonSettingBean.getAccount();
						String appid ="";
						if(accountList != null){
							for (int i = 0; i < accountList.size(); i++) {
								if(accountid == accountList.get(i).getId()){
									appid = accountList.get(i).getAppid();
									break;
								}
							}
						}
						ZLog.i("appweb share appid = "+appid);
						// An app id from the account list wins, the appid field is used next, and
						// with neither the current id is left unchanged.
						if(!TextUtils.isEmpty(appid)){
							ShareConstant.getInstance(app).setWXAppid(appid);
						}else {
							if(!TextUtils.isEmpty(appidstr)){
								ShareConstant.getInstance(app).setWXAppid(appidstr);
							}
						}

						List<String> imgList = null;
						try {
							imgList = com.alibaba.fastjson.JSONArray.parseArray(json.getString("imageurls"), String.class);
						} catch (Exception e) {
						}
						// The token is appended directly to the link; for example, link
						// .../item?id=5& and token abc give .../item?id=5&abc.
						ShareTools.getInstance().setShareType(getContext(),type).showShareDialogSell(getActivity(), link + token, json.optString("title"),
								json.optString("intro"), json.optString("image"), imgList);
					} else {
						showToastIcon("分享信息获取失败");
					}
				} catch (Exception e) {
					showToastIcon("分享信息获取失败");
					e.printStackTrace();
				}
				return true;
			} else if (s.startsWith("img_to_big")) {//放大图片
				String param = s.substring(s.indexOf("?") + 1);
				new ImageBigerDialog(getActivity(), URLDecoder.decode(param));
				return true;
			}else if(s.startsWith("clipboard")) {//复制到剪切板
				try {
					String	text = s.substring(s.indexOf("?") + 1);
					Utils.copyTOClipboard(getActivity(),text);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}else if(s.startsWith("check_update")) {//检测升级
				String params = s.substring(s.indexOf("?") + 1);
				String[] strArray = params.split("&");
				String message = null;
				String constraint = null;
				String downloadurl = null;
				String apkname = null;
				int size = 0;
				// Keys are matched by prefix, and the value is taken after "key=". Example:
				// size=20 gives 20, and a key such as sizeX=1 would also match size.
				for (int i = 0; i < strArray.length; i++) {
					if (strArray[i].startsWith("message")) {
						message = strArray[i].substring("message".length() + 1);
					} else if (strArray[i].startsWith("constraint")) {
						constraint = strArray[i].substring("constraint".length() + 1);
					} else if (strArray[i].startsWith("downloadurl")) {
						downloadurl = strArray[i].substring("downloadurl".length() + 1);
					} else if (strArray[i].startsWith("bagname")) {
						apkname = strArray[i].substring("bagname".length() + 1);
					} else if (strArray[i].startsWith("size")) {
						size = Utils.string2int(strArray[i].substring("size".length() + 1));
					}
				}
				// Without both a message and a download URL, this is treated as no update
				// available.
				if (TextUtils.isEmpty(message) || TextUtils.isEmpty(downloadurl)) {
					ToastUtil.showToastShort(getActivity(), "已经是最新版本");
				}else{
					VersionBean bean=new VersionBean();
					bean.setApk_name(apkname);
					bean.setConstraint(Utils.string2int(constraint));
					bean.setDownload_url(URLDecoder.decode(downloadurl));
					bean.setMsg(URLDecoder.decode(message));
					bean.setSize(size);
					// If the update service is already running, only a toast is shown and no
					// second dialog starts.
					ActivityManager mActivityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
					@SuppressWarnings("deprecation")
					List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
					for (ActivityManager.RunningServiceInfo service : serviceList) {
						if ("com.ixvivel.charmmite.service.UpdateService".equals(service.service.getClassName())) {
							ToastUtil.showToastShort(getActivity(), "正在下载新版本");
							return true;
						}
					}
					// NEW_TASK is added because the dialog activity is started with an intent
					// built from the activity.
					Intent intent = new Intent(getActivity(), UpdateDialogActivity.class);
					intent.putExtra("version", bean);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

				return true;
			}else if(s.startsWith("specified_action")) {//跳转界面
				// need_login is searched anywhere in the command. When not logged in, the link is
				// consumed and nothing happens.
				if (s.contains("need_login")) {
					if (app.isLogin) {
						try {
							// The first segment after '?' is a class name in this app's package;
							// each later segment has the form key=value=Type.
							String[] keyvalues = s.substring(s.indexOf("?") + 1).split("&");
							Intent it = new Intent();
							it.setClassName(getActivity().getPackageName(), keyvalues[0]);
							if (keyvalues.length > 1) {
								for (int i = 1; i < keyvalues.length; i++) {
									// Example: id=5=Int puts Integer 5 under "id". The type name
									// here is Bool, whereas the JSON bridge uses Boolean.
									String[] params = keyvalues[i].split("=");
									if ("String".equals(params[2])) {
										it.putExtra(params[0], params[1]);
									} else if ("Bool".equals(params[2])) {
										it.putExtra(params[0], Boolean.parseBoolean(params[1]));
									} else if ("Int".equals(params[2])) {
										it.putExtra(params[0], Integer.parseInt(params[1]));
									} else if ("Long".equals(params[2])) {
										it.putExtra(params[0], Long.parseLong(params[1]));
									} else if ("Float".equals(params[2])) {
										it.putExtra(params[0], Float.parseFloat(params[1]));
									} else if ("Double".equals(params[2])) {
										it.putExtra(params[0], Double.parseDouble(params[1]));
									}
								}
							}
							startActivity(it);
							AnimUtil.pushLeftInAndOut(getActivity());
						} catch (Exception e) {
							ToastUtil.showToastLong(getActivity(), "暂无响应，请稍后重试");
						}
					}
				} else {
					try {
						String[] keyvalues = s.substring(s.indexOf("?") + 1).split("&");
						Intent it = new Intent();
						// Without need_login, the first segment is package=class, so other
						// packages can be targeted too.
						String[] pkgCls = keyvalues[0].split("=");
						it.setClassName(pkgCls[0], pkgCls[1]);
						if (keyvalues.length > 1) {
							for (int i = 1; i < keyvalues.length; i++) {
								String[] params = keyvalues[i].split("=");
								if ("String".equals(params[2])) {
									it.putExtra(params[0], params[1]);
								} else if ("Bool".equals(params[2])) {
									it.putExtra(params[0], Boolean.parseBoolean(params[1]));
								} else if ("Int".equals(params[2])) {
									it.putExtra(params[0], Integer.parseInt(params[1]));
								} else if ("Long".equals(params[2])) {
									it.putExtra(params[0], Long.parseLong(params[1]));
								} else if ("Float".equals(params[2])) {
									it.putExtra(params[0], Float.parseFloat(params[1]));
								} else if ("Double".equals(params[2])) {
									it.putExtra(params[0], Double.parseDouble(params[1]));
								}
							}
						}
						startActivity(it);
						AnimUtil.pushLeftInAndOut(getActivity());
					} catch (Exception e) {
						ToastUtil.showToastLong(getActivity(), "暂无响应");
					}
				}
				return true;
			}else if(s.contains("back_1")) {//返回上一页
				doBackAction();
				return true;
			}else if(s.contains("back_all")) {//关闭当前界面
				getActivity().finish();
				return true;
			}

		} else {
			// Opens the dialer with the number filled in; no call is placed.
			if (url.startsWith("tel:")) {
				try {
					Intent intentTle = new Intent();
					intentTle.setAction(Intent.ACTION_DIAL);
					intentTle.setData(Uri.parse(url));
					startActivity(intentTle);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("sms:")) {
				try {
					// Example: sms:12345 becomes smsto:12345 for a send-to intent.
					String to = url.substring(url.indexOf("sms:") + 4);
					Uri smsToUri = Uri.parse("smsto:" + to);
					Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
					startActivity(mIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when it closed an active fullscreen view, and false when none was showing.
	 */
	protected boolean isShowVideo(){
		boolean handled;
		if (myWebChromeClient.myView != null) {
			myWebChromeClient.onHideCustomView();
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	private MyWebClient webClient;
	private MyWebChromeClient myWebChromeClient;

	/**
	 * Filled from the last successful share command; only logged in this class.
	 */
	private String callback_type;
	private String content_type;
	
	/**
	 * Removes every WebView cookie, session and persistent, for all hosts.
	 */
	private void removeCookie(){
		try {
			CookieSyncManager.createInstance(getActivity()); 
			CookieManager.getInstance().removeSessionCookie();
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync(); 
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();;
		removeCookie();
		try {
			// Unregistering a receiver that was never registered throws, so both calls ignore
			// failures.
			getActivity().unregisterReceiver(wxPayCallback);
		} catch (Exception e) {
		}
		try {
			getActivity().unregisterReceiver(wxCheckPayCallback);
		} catch (Exception e) {
		}
	}


	/**
	 * Fires only when a load start posted message 0 and no progress past 60 percent removed it
	 * within 30 seconds.
	 */
	Handler mHandlerTimeout = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dismissLoading();
				webLoadError = true;
				layoutError.setVisibility(View.VISIBLE);
				tvProgress.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
		}
	};

	String info = null;


	/**
	 * Picker choice: the dialog is dismissed first, then the camera or a single-picture gallery
	 * selection starts; the results return through onActivityResult.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dilaogForImage.dismiss();
			if (v.getId() == R.id.dialog_for_getpic_btn_camera) {
				PhotosUtil.getInstance().startCamera(getActivity());
			} else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {
				PhotosUtil.getInstance().selectPictrue(getActivity(), false, 1, false, null);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		ZLog.i("fragment.....");
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 701){
				if (!TextUtils.isEmpty(PhotosUtil.getInstance().getCameraPath())) {
					handleImage(intent,PhotosUtil.getInstance().getCameraPath());
				}
			}else if(requestCode == 702){
				ArrayList<String> picFilePaths = intent.getStringArrayListExtra("select_result");
				// Only the first selected path is used; an empty list reports no selection.
				if (picFilePaths != null && picFilePaths.size() > 0 && !TextUtils.isEmpty(picFilePaths.get(0))) {
					ZLog.i("picture = " + picFilePaths.get(0));
					handleImage(intent,picFilePaths.get(0));
				}else{
					showToast("图片选择失败，请重新选择");
					if(Build.VERSION.SDK_INT>=21) {
						myWebChromeClient.setOnReceiveValue5(null);
					}else{
						myWebChromeClient.setOnReceiveValue(null);
					}
				}
			}
		}else {
			// Cancelled or failed picks must still answer the pending callback; otherwise the
			// page's file input cannot be used again.
			if (requestCode == 701 || requestCode == 702) {
				if(Build.VERSION.SDK_INT>=21) {
					myWebChromeClient.setOnReceiveValue5(null);
				}else{
					myWebChromeClient.setOnReceiveValue(null);
				}
			}
		}
	}

	/**
	 * Resizes the image, writes it to a fixed cache file and passes that file's Uri to whichever
	 * callback form matches the API level. Every failure reports null instead.
	 */
	private void handleImage(Intent intent,String imagePath){
		try {
			if(!TextUtils.isEmpty(imagePath)) {
				// The bitmap is requested at 800 by 800 and saved at quality 100 under a fixed
				// name, so each upload overwrites the previous file.
				Bitmap bm = ImageUtil.getSizedBitmap(800, 800, imagePath);
				String fileName = "upload_image_cache_small.jpg";
				SDCardHelper.saveBmpToSDCard(bm, 100, DIR_PROJECT, fileName);
				// The bitmap is freed once written, because only the file is sent on.
				bm.recycle();
				Uri uri = Uri.fromFile(new File(DIR_PROJECT + File.separator + fileName));
				// The camera may return no intent, so one is created to carry the file Uri for
				// parseResult.
				if(intent == null) {
					intent = new Intent();
				}
				intent.setData(uri);
				if(Build.VERSION.SDK_INT>=21) {
					myWebChromeClient.setOnReceiveValue5(intent);
				}else{
					myWebChromeClient.setOnReceiveValue(uri);
				}
			}else{
				ToastUtil.showToastShort(getActivity(), "图片加载失败，请重试");
				if(Build.VERSION.SDK_INT>=21) {
					myWebChromeClient.setOnReceiveValue5(null);
				}else{
					myWebChromeClient.setOnReceiveValue(null);
				}
			}
		} catch (Exception e) {
			ToastUtil.showToastShort(getActivity(), "图片加载失败，请重试");
			if(Build.VERSION.SDK_INT>=21) {
				myWebChromeClient.setOnReceiveValue5(null);
			}else{
				myWebChromeClient.setOnReceiveValue(null);
			}
			e.printStackTrace();
		}
	}

	ShareInterface shareInterface = new ShareInterface() {
		@Override
		public void shareSucceed() {

		}

		@Override
		public void shareErr() {

		}
	};
}
