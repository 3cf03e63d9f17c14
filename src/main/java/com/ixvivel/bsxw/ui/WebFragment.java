package com.ixvivel.bsxw.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.TextView;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BaseFragment;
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

@Instrumented
public class WebFragment extends BaseFragment{
    /**
     * Argument keys written by newInstance; initVariable reads back only DATA_LINK, while the
     * title reaches the fragment through the constructor.
     */
    public static final String DATA_TITLE = "title";
    public static final String DATA_LINK = "link";
    /**
     * Folder for scaled image copies. handleImage writes "upload_image_cache_small.jpg" here and
     * sendRequest4MD5Image writes "upload_cache_image.jpg", each overwriting the previous file of
     * that name.
     */
    public final String DIR_PROJECT = Environment.getExternalStorageDirectory().toString() + "/jky/webusecamora";
    /**
     * Request code for the generic file picker opened by showDiloag4SelectFile; onActivityResult
     * matches it to answer the WebView file chooser.
     */
    private final int FILE_SELECT_CODE = 2201;
    /**
     * Prefix of the page's command URLs. onOverrideUrlLoading strips it before matching command
     * names, and doClickAction rebuilds a share command with it.
     */
    final String jkyProtocol = "jkyprotocol://";
    /**
     * Also compared with the tab names sent by refresh_tab and refreshWebReceiver; a match reloads
     * this page.
     */
    private String titleName;//原生标题
    /**
     * Screen width in pixels; the progress strip tvProgress is sized as a fraction of it.
     */
    private int screenWidth;
    private PullableWebView mWebView;
    private View viewPopupRedPacket;
    private TextView tvRedPackePrice;
    private LinearLayout layoutError;
    private LinearLayout llRecordEntrance;
    private PullToRefreshLayout refreshLayout;
    /**
     * Kept so onActivityResult and the picker dialogs can answer the upload callback it holds.
     */
    private MyWebChromeClient myWebChromeClient;
    private PopupWindow pwRedPacket;
    /**
     * Reassigned each time a picker opens; the click listeners dismiss whichever dialog is
     * current.
     */
    private Dialog dialogForImage;//获取图片,上传图片的对话框
    /**
     * Created in saveImg and dismissed from its download callbacks.
     */
    private ProgressDialog progressDialog;


    /**
     * saveImg downloads into this folder and then asks the media scanner to index the new file.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/DCIM";
    /**
     * Tag value parsed from a record command by getTagForUrl and handed to the video recorder when
     * the record entrance is tapped.
     */
    private String mTag;
    /**
     * Read from the arguments in initVariable and loaded once in onCreateView; startXNChat also
     * reports it as the start page.
     */
    private String webUrl;//深层链接地址
    /**
     * Updated in onPageStart to the URL that began loading.
     */
    private String lastUrl;//webview加载的最新地址
    private String shareInfo;
    /**
     * Any other value, including the initial 0, makes a tap on the right icon do nothing.
     */
    private int typeRightClicked;//右边按钮点击的类型：1:分享，2：搜索
    /**
     * Set whenever a back navigation starts; onPageStart only logs it.
     */
    private boolean isGoback;

    /**
     * Created on the first QQ group request and reused after that.
     */
    private Tencent mTencent;
    /**
     * Guards the registration of wxPayCallback so the two WeChat pay messages register it at most
     * once; onDestroyView unregisters it.
     */
    private boolean isPayWxCallbackSet;//是否已注册微信支付回调
    /**
     * Trade number of the most recent WeChat payment, echoed into wzf_success or wzf_fail when
     * wxPayCallback fires.
     */
    private String payOrderNo;

    private View viewAddReview;
    private Dialog dialogAddReview;//webview中添加评论的对话框
    private TextView tvAddReviewTitle;
    private EditText etAddReview;

    private View tvProgress;

    /**
     * Set by onReceivedError and by the 30-second timeout, cleared at each page start; while it is
     * true, onProgressChanged leaves the error layout showing.
     */
    private boolean webLoadError;//webview加载失败，无网络连接，超时


    /**
     * Shared by the image-picker dialogs and the comment dialog: a button sets it before
     * dismissing, and each dismiss listener reads it to tell a button close from a cancel, then
     * resets it to false.
     */
    private boolean dialogBtnClicked;//对话框按钮是否点击

    /**
     * Opaque string from showEditText or nativeUploadImage, passed back unchanged as the first
     * argument of callbackEditText and callbackUploadImage.
     */
    private String jsCallbackParams;//回调参数
    /**
     * When true, the send button keeps the dialog open and waits for receiptEditText to close it
     * or show a tip.
     */
    private boolean jsCallbackReceipt;//是否需要回调

    /**
     * Non-empty while a page-started upload is pending; onActivityResult then sends picked images
     * to the upload queue instead of to the WebView file chooser. It is cleared on cancel and
     * after the final callback.
     */
    private String uploadImageUrl;//上传图片的接口

    /**分享数据标识*/
    private String shareId;

    /**
     * Read by shareInterface after a successful share to choose between the page's share_success,
     * the server report, both or neither. Only the "share" command sets it, so other share paths
     * reuse the last value or null.
     */
    private String callback_type;
    /**
     * Sent as content_type with the share report when it is not empty.
     */
    private String content_type;
    @SuppressLint("HandlerLeak")
    Handler mhandlerJS = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == JS_HANDLER_BACK){
                // Boxed Boolean from goBack: true steps back one history entry, false jumps toward
                // the first entry.
                boolean back = (boolean) msg.obj;
                if(back){
                    getWebGoBack();
                }else{
                    getWebGoBackIndex();
                }
            }else if(msg.what == JS_HANDLER_COPYTEXT){
                // Text is copied as given; the SDK check picks the content ClipboardManager on
                // newer platforms and the older text ClipboardManager otherwise.
                String text = (String) msg.obj;
                if(Build.VERSION.SDK_INT > 11){
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                }else{
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                }
                ToastUtil.showToastShort(getActivity(), "内容已复制到剪切板上");
            }else if(msg.what == JS_HANDLER_SHOW_SHARE){
                Bundle bundle = msg.getData();
                String shareInfo = bundle.getString("shareInfo");
                String type = bundle.getString("type");
                shareDialog(type, shareInfo);
            }else if(msg.what == JS_HANDLER_SHARE){
                Bundle bundle = msg.getData();
                String shareInfo = bundle.getString("shareInfo");
                String type = bundle.getString("type");
                share(type, shareInfo);
            }else if(msg.what == JS_HANDLER_GONATIVE_ACT){
                // Opens an activity of this app by class name. paramsJson is a JSON array whose
                // elements fastjson parses into ParamsInfo; the type field picks the extra's Java
                // type, and unmatched types are skipped. Example:
                // [{"type":"Int","key":"id","value":"5"}] adds the Integer extra "id" = 5. A JSON
                // error stops adding extras, but the activity still starts with the extras added
                // so far.
                Bundle bundle = msg.getData();
                String clsName = bundle.getString("clsName");
                String paramsJson = bundle.getString("paramsJson");
                ZLog.i("paramsJson = "+paramsJson);
                Intent it = new Intent();
                it.setClassName(getActivity().getPackageName(), clsName);
                try {
                    if(!TextUtils.isEmpty(paramsJson)){
                        JSONArray array = new JSONArray(paramsJson);
                        if(array != null){
                            for(int i = 0; i < array.length(); i++){
                                ParamsInfo paramsInfo = JSONObject.parseObject(array.getString(i), ParamsInfo.class);
                                //需要考虑null
                                if("String".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), paramsInfo.getValue());
                                }else if("Boolean".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), Boolean.valueOf(paramsInfo.getValue()));
                                }else if("Int".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), Integer.valueOf(paramsInfo.getValue()));
                                }else if("Long".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), Long.valueOf(paramsInfo.getValue()));
                                }else if("Float".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), Float.valueOf(paramsInfo.getValue()));
                                }else if("Double".equals(paramsInfo.getType())){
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
            }else if(msg.what == JS_HANDLER_GONATIVE_TAB){
                // Same typed-extra parsing as the activity branch, but the result is broadcast
                // with the tab index under "tab_pos" for whichever receiver listens for that
                // action, rather than starting an activity.
                Bundle bundle = msg.getData();
                int index = bundle.getInt("pos");
                String paramsJson = bundle.getString("paramsJson");
                ZLog.i("paramsJson = "+paramsJson);
                Intent it = new Intent("intent_action_show_msg_fragment_bsxw");
                it.putExtra("tab_pos", index);
                try {
                    if(!TextUtils.isEmpty(paramsJson)){
                        JSONArray array = new JSONArray(paramsJson);
                        if(array != null){
                            for(int i = 0; i < array.length(); i++){
                                ParamsInfo paramsInfo = JSONObject.parseObject(array.getString(i), ParamsInfo.class);
                                //需要考虑null
                                if("String".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), paramsInfo.getValue());
                                }else if("Boolean".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), Boolean.valueOf(paramsInfo.getValue()));
                                }else if("Int".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), Integer.valueOf(paramsInfo.getValue()));
                                }else if("Long".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), Long.valueOf(paramsInfo.getValue()));
                                }else if("Float".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), Float.valueOf(paramsInfo.getValue()));
                                }else if("Double".equals(paramsInfo.getType())){
                                    it.putExtra(paramsInfo.getKey(), Double.valueOf(paramsInfo.getValue()));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mActivity.sendBroadcast(it);
            }else if(msg.what == JS_HANDLER_IMAGE_BIG){
                // Shows the image at this URL in ImageBigerDialog.
                String url = (String) msg.obj;
                new ImageBigerDialog(getActivity(), url);
            }else if(msg.what == JS_HANDLER_LOGIN){
                ZLog.i("js login");
            }else if(msg.what == JS_HANDLER_LOGOUT){
                // Clears every WebView cookie before broadcasting logout, so reloaded pages no
                // longer see the uid, openid or uc_userinfo cookies written by setCookie.
                ZLog.i("js logout");
                removeCookie();
                mActivity.sendBroadcast(new Intent("intent_action_login_out_bsxw"));
            }else if(msg.what == JS_HANDLER_REFRESH){
                // autoRefresh drives the pull-to-refresh layout, whose listener in setViews
                // reloads the page; onPageFinish ends the refresh animation.
                ZLog.i("js refresh");
                refreshLayout.autoRefresh();
            }else if(msg.what == JS_HANDLER_PAY_ALIPAY){
                // The payment result comes back asynchronously on alipayHandler.
                String payInfo = (String) msg.obj;
                AlipayUtil.getInstance(getActivity()).pay(payInfo, alipayHandler);
            }else if(msg.what == JS_HANDLER_PAY_WECHAT){
                // Both WeChat pay messages run the same steps. The receiver is registered before
                // paying so the result broadcast can reach it, and a false return from wxPay
                // reloads the page instead of waiting for a result.
                if(!isPayWxCallbackSet){
                    getActivity().registerReceiver(wxPayCallback, new IntentFilter("intent_action_weixin_pay_bsxw"));
                    isPayWxCallbackSet = true;
                }
                Bundle data = msg.getData();
                payOrderNo = data.getString("tradeNo");
                boolean result = WXPayUtil.getInstance(getActivity()).wxPay(payOrderNo, data.getString("time"));
                if(!result){
                    mWebView.reload();
                }
            }else if(msg.what == JS_HANDLER_PAY_WECHAT_UNIFY){
                if(!isPayWxCallbackSet){
                    getActivity().registerReceiver(wxPayCallback, new IntentFilter("intent_action_weixin_pay_bsxw"));
                    isPayWxCallbackSet = true;
                }
                Bundle data = msg.getData();
                payOrderNo = data.getString("tradeNo");
                boolean result = WXPayUtil.getInstance(getActivity()).wxPay(payOrderNo, data.getString("time"));
                if(!result){
                    System.out.println("重新加载");
                    mWebView.reload();
                }
            }else if(msg.what == JS_HANDLER_CHECK_WXPAY){
                // Sets the share app id to the pay app id, then starts WeChat login. The code it
                // yields arrives by broadcast at wxCheckPayCallback, which passes it to the page's
                // appWxAuth2.
                getActivity().registerReceiver(wxCheckPayCallback, new IntentFilter("intent_action_weixin_check_pay_bsxw"));
                ShareConstant.getInstance(app).setWXAppid(WXPayUtil.WX_APP_ID);
                WXUtil wxUtil = new WXUtil(getActivity());
                wxUtil.wxLogin();
            }else if(msg.what == JS_HANDLER_OPENQQ){
                // The number is placed into an mqqwpa chat URI opened with ACTION_VIEW; without a
                // QQ client only a toast is shown.
                String qqnumber = (String) msg.obj;
                boolean isAvailable = PackageUtil.isQQClientAvailable(getActivity());
                if(!isAvailable){
                    showToast("您还未安装QQ客户端，无法咨询客服");
                }else{
                    String url="mqqwpa://im/chat?chat_type=wpa&uin=" + qqnumber;
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(it);
                }
            }else if(msg.what == JS_HANDLER_OPENQQGROUP){
                String qqnumber = (String) msg.obj;
                boolean isAvailable = PackageUtil.isQQClientAvailable(getActivity());
                if(!isAvailable){
                    showToast("您还未安装QQ客户端，无法咨询客服");
                }else{
                    if(mTencent == null){
                        mTencent = Tencent.createInstance(Constants.TencentAppId, getActivity());
                    }
                    mTencent.joinQQGroup(getActivity(), qqnumber);
                }
            }else if(msg.what == JS_HANDLER_OPEN_XN_CHAT){
                // The JSON was already URL-decoded on the bridge thread. Any exception from
                // parsing or from startXNChat is swallowed, so a bad payload does nothing.
                String json = (String) msg.obj;
                try {
                    XNChat xnChat = com.alibaba.fastjson.JSONArray.parseObject(json, XNChat.class);
                    startXNChat(xnChat);
                }catch(Exception e){
                }
            }else if(msg.what == JS_HANDLER_IMAGE_SAVE){
                String url = (String) msg.obj;
                saveImg(url);
            }else if(msg.what == JS_HANDLER_REFRESH_TAB_BY_NAME){
                // Reloads only when the named tab is this fragment's own title; refreshWebReceiver
                // applies the same test to broadcasts.
                String tabName = (String) msg.obj;
                if(tabName != null && tabName.equals(titleName)) {
                    mWebView.reload();
                }
            }else if(msg.what == JS_HANDLER_SHOW_SOURCE){
                // Calls the page's musicClose(). showSource posts this only when the audio markup
                // read in onDestroyView is non-empty.
                try{
                    WebviewInstrumentation.loadUrl(mWebView, "javascript: musicClose()");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(msg.what == JS_HANDLER_SHOW_EDITTEXT){
                // Reads is_receipt, title, default_content and hint. optString returns "" for
                // missing keys, which showDialog4AddReview treats as absent.
                try {
                    String jsonParams = (String) msg.obj;
                    org.json.JSONObject json = new org.json.JSONObject(jsonParams);
                    jsCallbackReceipt = json.optBoolean("is_receipt");//是否需要回调
                    String title = json.optString("title");
                    String defContent = json.optString("default_content");
                    String hint = json.optString("hint");
                    showDialog4AddReview(title, defContent, hint);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else if(msg.what == JS_HANDLER_CALLBACK_EDITTEXT){
                // The page's answer to a send: is_close true closes the dialog, otherwise
                // tip_content is toasted and the dialog stays open. The send button already set
                // dialogBtnClicked, so this dismissal does not send the is_send:false callback. A
                // parse error also closes the dialog.
                try {
                    String jsonParams = (String) msg.obj;
                    org.json.JSONObject json = new org.json.JSONObject(jsonParams);
                    boolean isClose = json.optBoolean("is_close");//是否关闭对话框
                    if(isClose){
                        dialogAddReview.dismiss();
                    }else{
                        String tip = json.optString("tip_content");//提示语
                        ToastUtil.showToastLong(getActivity(), tip);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    dialogAddReview.dismiss();
                }
            }else if(msg.what == JS_HANDLER_NATIVE_UPDATE_IMG){
                // Starts the native upload flow; callbackParams was stored on the bridge thread
                // before this message was posted.
                String jsonParams = (String) msg.obj;
                nativeUploadImage(jsonParams);
            }

        }
    };

    /**
     * Message codes for mhandlerJS. They are only compared for equality, so each value just has to
     * differ from the others.
     */
    private final int JS_HANDLER_BACK = 1;
    private final int JS_HANDLER_COPYTEXT = 2;
    private final int JS_HANDLER_SHOW_SHARE = 3;
    private final int JS_HANDLER_SHARE = 4;
    private final int JS_HANDLER_GONATIVE_ACT = 5;
    private final int JS_HANDLER_IMAGE_BIG = 6;
    private final int JS_HANDLER_LOGIN = 7;
    private final int JS_HANDLER_LOGOUT = 8;
    private final int JS_HANDLER_GONATIVE_TAB = 9;
    private final int JS_HANDLER_OPENQQ = 10;
    private final int JS_HANDLER_OPENQQGROUP = 11;
    private final int JS_HANDLER_REFRESH = 12;
    private final int JS_HANDLER_CHECK_WXPAY = 13;
    private final int JS_HANDLER_PAY_ALIPAY = 20;
    private final int JS_HANDLER_PAY_WECHAT = 21;
    private final int JS_HANDLER_PAY_WECHAT_UNIFY = 221;
    private final int JS_HANDLER_OPEN_XN_CHAT = 23;
    private final int JS_HANDLER_SHOW_SOURCE = 24;
    private final int JS_HANDLER_IMAGE_SAVE = 25;
    private final int JS_HANDLER_REFRESH_TAB_BY_NAME = 26;
    private final int JS_HANDLER_NATIVE_UPDATE_IMG = 180;
    private final int JS_HANDLER_SHOW_EDITTEXT = 181;
    private final int JS_HANDLER_CALLBACK_EDITTEXT = 182;

    /**小能客服聊天参数*/
    private ChatParamsBody chatparams = null;


    /**
     * The title goes both to the constructor, which sets titleName, and into the arguments; the
     * link goes only into the arguments.
     */
    public static Fragment newInstance(String link, String title) {
        WebFragment fragment = new WebFragment(title);
        Bundle args = new Bundle();
        args.putString(DATA_LINK, link);
        args.putString(DATA_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves titleName null, so setTitleViews hides the title bar when the fragment is built this
     * way.
     */
    public WebFragment(){

    }

    public WebFragment(String titleName) {
        this.titleName = titleName;
    }

    /**
     * Order matters here: setViews must create and configure mWebView, including the JS bridge and
     * cookies, before webUrl is loaded. With no network the error layout shows at once, but the
     * load is still attempted.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentViewRes(R.layout.act_webview_layout);

        if(Build.VERSION.SDK_INT >= 11){
            // permitAll turns off every StrictMode check in the policy for the current thread.
            StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if(android.os.Build.VERSION.SDK_INT > 13){
            getActivity().getWindow().setFlags(0x1000000, 0x1000000);
        }
        // Reloads the page when a broadcast names this fragment's title; unregistered in
        // onDestroyView.
        getActivity().registerReceiver(refreshWebReceiver, new IntentFilter("com.ixvivel.bsxwintent_action_refresh_tab_by_name"));

        setViews();
        WebviewInstrumentation.loadUrl(mWebView, webUrl);
        if(!NetworkUtil.isAvailable(app)){
            layoutError.setVisibility(View.VISIBLE);
        }
        return fragmentView;
    }

    @Override
    protected void initVariable(){
        // Expects the arguments set by newInstance; the title key stored there is not read here.
        webUrl = getArguments().getString(DATA_LINK);
        screenWidth = PhoneParams.getInstance(getActivity()).screenWidth;
    }

    @Override
    protected void setTitleViews(){
        // An empty title hides the whole title layout. Both title icons start invisible, and
        // show_share_btn or the search commands reveal the right one.
        if (TextUtils.isEmpty(titleName)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleText.setText(titleName);
        }
        titleIvLeft.setVisibility(View.INVISIBLE);
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ZLog.i("hidden="+hidden+getClass().getSimpleName());
    }

    /**
     * Looks up the page views and wires the retry button and record entrance to this fragment's
     * click handling. Pull-to-refresh only reloads the page, and load-more does nothing.
     * webviewSetting runs last because it needs mWebView.
     */
    @Override
    protected void setViews() {
        mWebView = (PullableWebView) find(R.id.activity_main_webview);
        tvProgress = find(R.id.activity_main_webview_tv_progress);
        layoutError = (LinearLayout) find(R.id.act_webview_error);
        click(R.id.act_webview_error_btn);
        llRecordEntrance = (LinearLayout) find(R.id.title_layout_right_record);
        llRecordEntrance.setOnClickListener(this);
        refreshLayout = (PullToRefreshLayout) find(R.id.act_webview_refresh_view);
        mWebView.setLoad(false);
        mWebView.setRefresh(false);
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

    /**
     * Sends the "webFrag" analytics event with view "webfrag_show", the platform SDK level and the
     * device id, each value prefixed with "->"; onPause sends the same event with "webfrag_hide".
     */
    @Override
    public void onResume() {
        super.onResume();
        HashMap<String,String> map = new HashMap<>();
        map.put("view","webfrag_show");
        map.put("appversion","->"+Build.VERSION.SDK_INT);
        map.put("uuid","->"+ GetDeviceUniqueIDUtil.getDeviceUniqueId(getActivity()));
        MobclickAgent.onEvent(getActivity(),"webFrag", map);
    }

    @Override
    public void onPause() {
        super.onPause();
        HashMap<String,String> map = new HashMap<>();
        map.put("view","webfrag_hide");
        map.put("appversion","->"+Build.VERSION.SDK_INT);
        map.put("uuid","->"+GetDeviceUniqueIDUtil.getDeviceUniqueId(getActivity()));
        MobclickAgent.onEvent(getActivity(),"webFrag", map);
    }

    /**
     * Configures the WebView before its first load. It turns on JavaScript, file access, wide
     * viewport, mixed content on API 21+, DOM storage, and databases and geolocation stored under
     * the app's private "database" directory. Then it sets the user agent, cookies, both clients
     * and the download handler, and finally the "jkyjs" bridge served by JavaScriptInterfaceJKY.
     */
    @SuppressLint("NewApi")
    private void webviewSetting(){
        WebSettings mWebSettings = mWebView.getSettings();
        //设置允许webview执行javascript操作
        mWebSettings.setJavaScriptEnabled(true);
        //设置允许访问文件数据
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 21) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebSettings.setPluginState(WebSettings.PluginState.ON);

        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        //webview存储数据库功能
        mWebSettings.setDatabaseEnabled(true);
        String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setGeolocationDatabasePath(dir);

        mWebSettings.setDomStorageEnabled(true);

        //设置ua
        setUserAgent(mWebSettings);
        //设置cookie
        setCookie();
        //设置web-client、chrome-client、dowloadlistener
        setWebViewClient();
        setWebChromeClient();
        setDownLoadListener();

        // Pages call the bridge as window.jkyjs.method(...); the script in onDestroyView uses the
        // same name.
        mWebView.addJavascriptInterface(new JavaScriptInterfaceJKY(), "jkyjs");
    }


    /**
     * 设置ua信息
     */
    private void setUserAgent(WebSettings webSettings){
        // Appends an app marker to the WebView's default user agent so pages can detect this app
        // and its version. Example: version code 120 adds " zhjky_bsxw_120 safari webkit;" to the
        // end.
        String userAgentString = webSettings.getUserAgentString();
        int versionCode = VersionUtil.getCurrentVersionCode(getActivity());
        userAgentString += " zhjky_bsxw_"+versionCode+" safari webkit;";
        webSettings.setUserAgentString(userAgentString);

    }

    /**
     * 设置cookie信息
     */
    @SuppressLint("NewApi")
    protected void setCookie(){
        // Writes the same cookie set into each domain of a fixed list plus any from settings, then
        // syncs. Login cookies (uid, openid, wechat_id, uc_userinfo) are written only when
        // app.isLogin is true, while app_version, app_channel and the optional app_cookie_info are
        // always written. Existing cookies are not removed here; removeCookie does that on logout
        // and in onDestroyView. Any exception skips the rest, including the sync.
        try {
            CookieSyncManager.createInstance(getActivity());
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            try {
                if (Build.VERSION.SDK_INT > 20) {
                    // Lets third-party frames in this WebView keep cookies; a failure is only
                    // logged, and the other cookies are still written.
                    cm.setAcceptThirdPartyCookies(mWebView, true);
                }
            } catch (Exception e) {
                ZLog.e("cookie manager setAcceptThirdPartyCookies error:\n" + e.getMessage());
            }
            //添加其他需要添加cookie的域名
            ArrayList<String> domainForCookie = new ArrayList<String>();
            domainForCookie.add(".portal.example");
            domainForCookie.add(".partner.example");
            domainForCookie.add(".store-a.example");
            domainForCookie.add(".store-b.example");
            domainForCookie.add(".store-c.example");
            domainForCookie.add(".shop.example");
            domainForCookie.add(".mall.example");
            domainForCookie.add(".service.example");
            // Extra domains come comma-separated from settings and are not trimmed: "x,y" adds "x"
            // and "y", while " y" would keep its leading space.
            String domain_cookie = app.commonSettingBean.getDomain_cookie();
            if(domain_cookie != null){
                String[] domain = domain_cookie.split(",");
                if(domain != null && domain.length > 0){
                    for(int i = 0; i < domain.length; i++){
                        domainForCookie.add(domain[i]);
                    }
                }
            }

            // Stays "error" when the user data can't be read, for example when app.userInfo or its
            // xn part is missing.
            String uc_userinfo = "error";
            try{
                String last_login_time = spHelper.getStringData("last_logined_time_160", null);
                // Example: uid 42 and stored time T give {"token":"bsxw_42","time":"T"}; a missing
                // time becomes the text null.
                uc_userinfo = "{\"token\":\"bsxw_" + app.userInfo.getXn().getUid() + "\",\"time\":\""+last_login_time+"\"}";
            }catch (Exception e){
                //如果解析出错就使用默认值
            }
            // The JSON is passed through DesUtil.encode, then URL-encoded as UTF-8 so characters
            // such as ';', '=' or spaces cannot split the cookie string.
            String signedUc = URLEncoder.encode(DesUtil.encode(uc_userinfo), "utf-8");
            int versionCode = VersionUtil.getCurrentVersionCode(getActivity());
            String channel = ManifestUtil.getUmengChanel(getActivity());
            // Attribute tail appended to every value and completed with the domain inside the
            // loop. Max-Age, which takes precedence over expires, limits each cookie to 3600
            // seconds, one hour.
            String nonCookie = "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=";//不带域名
            for(String sonDomain : domainForCookie) {
                //设置login和Userinfo
                if (app.isLogin) {
                    // Example for domain D: "uid=<uid>; expires=...; Max-Age=3600; path=/;
                    // domain=D".
                    cm.setCookie(sonDomain, "uid=" + app.userInfo.getCookies().getUid() + nonCookie + sonDomain);
                    cm.setCookie(sonDomain, "openid=" + app.userInfo.getCookies().getOpenid() + nonCookie + sonDomain);
                    cm.setCookie(sonDomain, "wechat_id=" + app.userInfo.getCookies().getWechat_id() + nonCookie + sonDomain);
                    cm.setCookie(sonDomain, "uc_userinfo=" + signedUc + nonCookie + sonDomain);
                }
                cm.setCookie(sonDomain, "app_version=" + versionCode + nonCookie + sonDomain);
                cm.setCookie(sonDomain, "app_channel=" + channel + nonCookie + sonDomain);
                if (!TextUtils.isEmpty(app.commonSettingBean.getCookie_info())) {
                    cm.setCookie(sonDomain, "app_cookie_info=" + app.commonSettingBean.getCookie_info() + nonCookie + sonDomain);
                }
            }

            // Flushes the cookie store through CookieSyncManager, which older platforms need
            // before the WebView sees new cookies.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The client is kept in webClient. Page start and finish are forwarded to onPageStart and
     * onPageFinish so subclasses can override them.
     */
    protected void setWebViewClient(){
        webClient = new MyWebClient();
        mWebView.setWebViewClient(webClient);
    }

    protected void setWebChromeClient(){
        myWebChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(myWebChromeClient);
    }

    /**
     * Downloads are not handled in the WebView. The URL is opened with ACTION_VIEW so another app
     * can fetch it, and an exception such as no matching app is only printed.
     */
    protected void setDownLoadListener(){
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                try{
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private MyWebClient webClient;
    /**
     * Routes WebView events to the fragment: page start and finish go to the protected hooks, URL
     * loads go to command handling, and errors go to the error layout.
     */
    @Instrumented
    class MyWebClient extends WebViewClient{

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
            // Always returns true, so the WebView never navigates by itself from here. An empty or
            // about:blank URL steps back in history, and curpageload reloads in place.
            // onOverrideUrlLoading handles jkyprotocol, tel: and sms:, other http(s) links go to
            // ActivityJump.toAppWebActivity, and anything else is dropped.
            ZLog.i("shouldOverrideUrlLoading url = "+url);
            if (!TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
                if(url.startsWith("jkyprotocol://curpageload")){//由js调用，重新加载本页webview链接
                    String loadUrl = url.substring(url.indexOf("?") + 1);
                    ZLog.i("shouldOverrideUrlLoading loadUrl1 = "+loadUrl);
                    try {
                        loadUrl = URLDecoder.decode(loadUrl, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ZLog.i("shouldOverrideUrlLoading loadUrl2 = "+loadUrl);
                    WebviewInstrumentation.loadUrl(view, loadUrl);
                }else if (onOverrideUrlLoading(view, url)) {
                    // onOverrideUrlLoading returns false only for URLs that are not jkyprotocol,
                    // tel: or sms:.
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    ActivityJump.toAppWebActivity(mActivity, url, null);
                }
            }else{//执行加载地址为空或about_blank时，执行webview历史回退操作
                getWebGoBack();
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only logs; super's default cancels the load.
            ZLog.e("onReceiver ssl Error "+error.getPrimaryError());
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The four-argument form is reported for load errors of the main page. It hides the
            // page behind the error layout and sets webLoadError so onProgressChanged does not
            // show the page again; the retry button reloads.
            super.onReceivedError(view, errorCode, description, failingUrl);
            ZLog.e("onReceivedError："+description);

            dismissLoading();
            webLoadError = true;
            layoutError.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every page start: shows loading, records the URL, resets webLoadError and shows the
     * progress strip at 5% of the screen width (54 px on a 1080 px screen). It also queues timeout
     * message 0 for 30 seconds. onProgressChanged removes all queued 0 messages once progress
     * passes 60 without an error; otherwise mHandlerTimeout shows the error layout.
     */
    protected void onPageStart(WebView mWebView, String url, Bitmap favicon) {
        showLoading();
        ZLog.i("onPageStarted isGoback="+isGoback);
        lastUrl = url;
        ZLog.i("onPageStarted url="+url);
        mHandlerTimeout.sendEmptyMessageDelayed(0, 30*1000);//超过30秒就错误提示
        ViewGroup.LayoutParams params = tvProgress.getLayoutParams();
        params.width = (int) (screenWidth*0.05f);
        tvProgress.setLayoutParams(params);
        tvProgress.setVisibility(View.VISIBLE);
        webLoadError = false;
    }

    /**
     * Ends the loading indicator and any pull-to-refresh in progress.
     */
    protected void onPageFinish(WebView view, String url) {
        dismissLoading();
        refreshLayout.refreshFinish(0);
    }

    /**
     * Returns the URL-decoded value after the first "tag=" up to the next '&' or the end, or ""
     * when there is none. Example: "show_record_btn?x=1&tag=a%20b&y=2" cuts out "a%20b" and
     * decodes it to "a b".
     */
    private String getTagForUrl(String url) {
        ZLog.e("tagurl = " + url);
        String tag = "";
        String tagFlag = "tag=";
        boolean isHasTag = url.contains(tagFlag);

        try {
            if (isHasTag) {
                int tagIndexStart = url.indexOf(tagFlag)+tagFlag.length();
                int tagIndexEnd = url.indexOf("&", tagIndexStart) == -1 ? url.length() : url.indexOf("&", tagIndexStart);
                tag = url.substring(tagIndexStart, tagIndexEnd);
                tag = URLDecoder.decode(tag, "utf-8");
                ZLog.e(tag + "--" + tagIndexStart + "--" + tagIndexEnd + "--" + url.indexOf("&", tagIndexStart));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * 自定义webChromeclient ，处理webview上传文件问题，展示视频的问题
     *
     */
    @SuppressLint("NewApi")
    public class MyWebChromeClient extends WebChromeClient{
        /**
         * Handles the file chooser, fullscreen video, JS dialogs and progress. It keeps one
         * pending upload callback per API style: mUploadMessage from openFileChooser on older
         * platforms, mUploadMessages from onShowFileChooser on API 21+. Callers answer with
         * setOnReceiveValue5 or setOnReceiveValue depending on SDK_INT >= 21, so each answer
         * reaches the callback that was stored.
         */
        private ValueCallback<Uri> mUploadMessage;
        private ValueCallback<Uri[]> mUploadMessages;

        /**
         * Neither overload overrides public WebChromeClient API; both forward to openFileChoose,
         * and the three-argument one passes capture along.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            ZLog.i("openFileChooser 3.0--4.0 acceptType = "+acceptType);
            openFileChoose(uploadFile, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {// 4.0+
            ZLog.i("openFileChooser 4.0++ acceptType = "+acceptType);
            ZLog.i("openFileChooser 4.0++execute"+acceptType);
            openFileChoose(uploadMsg, acceptType, capture);
        }

        /**
         * Image accept types open the camera/gallery dialog, whose listeners either start a pick
         * or cancel the callback. A null or any other type opens the generic file picker. capture
         * is not used.
         */
        private void openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            if(acceptType != null && acceptType.startsWith("image/")){
                //打开对话框，进行取值
                dialogForImage = DialogForImage.makeDialogForGetPic(getActivity(), clickListener, dismissListener);
                dialogForImage.show();
            }else{
                showDiloag4SelectFile();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            ZLog.i("openFileChooser 5.0++");
            String acceptType = "image/*";
            if(fileChooserParams != null){
                ZLog.i("fileChooserParams is not null");
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if(acceptTypes != null && acceptTypes.length > 0){
                    acceptType = acceptTypes[0];
                }
            }
            ZLog.i("openFileChooser 5.0++execute  acceptType = "+acceptType);
            mUploadMessages = filePathCallback;
            if(acceptType != null && acceptType.startsWith("image/")){
                //打开对话框，进行取值
                dialogForImage = DialogForImage.makeDialogForGetPic(getActivity(), clickListener, dismissListener);
                dialogForImage.show();
            }else{
                showDiloag4SelectFile();
            }
            // Returning true means the app will answer filePathCallback. Every pick, cancel and
            // error path in this fragment ends with setOnReceiveValue5, which also lets the
            // WebView open another chooser.
            return true;
        }

        /**
         * Returns the pending pre-API 21 callback, or null if none was stored.
         */
        public ValueCallback<Uri> getUploadMessage(){
            return mUploadMessage;
        }

        /**
         * FileChooserParams.parseResult turns the result intent's data into a Uri array; a null
         * intent reports a cancelled choice. onShowFileChooser must have run first so
         * mUploadMessages is set.
         */
        public void setOnReceiveValue5(Intent intent){
            if(intent != null){
                mUploadMessages.onReceiveValue(FileChooserParams.parseResult(Activity.RESULT_OK, intent));
            }else{
                mUploadMessages.onReceiveValue(null);
            }
        }

        /**
         * Both branches pass uri through unchanged, with null meaning cancelled; openFileChooser
         * must have stored mUploadMessage first.
         */
        public void setOnReceiveValue(Uri uri){
            if(uri != null){
                mUploadMessage.onReceiveValue(uri);
            }else{
                mUploadMessage.onReceiveValue(null);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grants geolocation to the requesting origin without retaining the decision, so later
            // requests come through this method again.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * Widens the progress strip in proportion to progress: 45% on a 1080 px screen gives 486
         * px, and at 100 the strip is hidden. Past 60 with no load error, the page replaces the
         * error layout and the pending timeout is cancelled.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            ZLog.i("url = "+view.getUrl());
            ZLog.i("newProgress = "+newProgress);
            ViewGroup.LayoutParams params = tvProgress.getLayoutParams();
            params.width = (int) (screenWidth*(newProgress/100f));
            tvProgress.setLayoutParams(params);
            if(newProgress >= 100){
                tvProgress.setVisibility(View.GONE);
            }else{
                tvProgress.setVisibility(View.VISIBLE);
            }
            if(newProgress > 60 && !webLoadError){
                layoutError.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mHandlerTimeout.removeMessages(0);
            }
        }

        // 全屏播放视频
        public View myView = null;
        private CustomViewCallback myCallback = null;

        /**
         * Fullscreen video swaps the WebView out of its parent for the video view. If a custom
         * view callback is already held, this call only tells that callback it is hidden and
         * returns without showing the new view.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }
            long tid = Thread.currentThread().getId();
            ZLog.d("WidgetChromeClient", "mira debug in showCustomView Ex: " + tid);
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            String name = parent.getClass().getName();
            ZLog.d("WidgetChromeClient", "mira debug Ex: " + name);
            parent.removeView(mWebView);
            parent.addView(view);
            myView = view;
            myCallback = callback;
        }

        /**
         * Puts the WebView back in place of the video view. If the parent can't be reached, for
         * example because the view was already detached, the reference is dropped and the WebView
         * goes back one history entry instead.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            long tid = Thread.currentThread().getId();
            ZLog.d("WidgetChromeClient", "mira debug in hideCustom Ex: " + tid);
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }
                try{
                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    myView = null;
                    parent.addView(mWebView);
                }catch(Exception e){
                    myView = null;
                    mWebView.goBack();
                }
            }
        }

        /**
         * Expects the alert text to be URL-encoded JSON with "msg" and "btn", and shows it in the
         * app's dialog; only the OK button confirms. Any other text falls back to the default
         * alert. Example: alert("hi") decodes to "hi", fails JSON parsing, and super shows "hi".
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            ZLog.i("message = "+message);
            try {
                message = URLDecoder.decode(message, "utf-8");
                org.json.JSONObject json = new org.json.JSONObject(message);
                String msg = json.optString("msg");
                String btn = json.optString("btn");
                DialogUtil.showDialog(getActivity(), null, msg, btn, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getId() == R.id.dialog_prompt_btn_ok){
                            ZLog.i("alert btn onclick");
                            result.confirm();
                        }
                    }
                }, false);
            }catch(Exception e){
                return super.onJsAlert(view, url, message, result);
            }
            return true;
        }

        /**
         * Uses the same JSON convention with "msg", "btn_ok" and "btn_cancel": OK confirms and
         * cancelling the dialog cancels. Text that is not such JSON goes to the default confirm.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            try{
                message = URLDecoder.decode(message, "utf-8");
                org.json.JSONObject json = new org.json.JSONObject(message);
                String msg = json.optString("msg");
                String btn_ok = json.optString("btn_ok");
                String btn_cancel = json.optString("btn_cancel");
                DialogUtil.showDialog(getActivity(), null, msg, btn_ok, btn_cancel, new View.OnClickListener() {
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
            }catch(Exception e){
                return super.onJsConfirm(view, url, message, result);
            }
            return true;
        }

        /**
         * Always handled here with a plain dialog pre-filled from defaultValue. The positive
         * button confirms with the edited text, and both the neutral button and a back-key cancel
         * call cancel, so every exit settles result.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("温馨提示").setMessage(message);
            final EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);

            builder.setView(et)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(et.getText().toString());
                        }

                    })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });

            // 显示
            builder.create().show();
            return true;
        }

        // 创建Chooser的Intent
        private Intent createChooserIntent(Intent... intents) {
            // Wraps the given intents as initial choices of an ACTION_CHOOSER intent titled "请选择".
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooser.putExtra(Intent.EXTRA_TITLE, "请选择");

            return chooser;
        }
    }

    //提供一个js交互接口到网页之中，使得网页可以调用该类中提供的方法
    public class JavaScriptInterfaceJKY {
        /**
         * Bridge object exposed to the page as "jkyjs". Each method runs on a WebView background
         * thread and only posts a message to mhandlerJS, except that showEditText and
         * nativeUploadImage store jsCallbackParams and showSource drops empty HTML. Parameters
         * arrive as the page passed them, undecoded unless noted.
         */
        @JavascriptInterface
        public void goBack(boolean isFinish) {
            Message msg = new Message();
            msg.what = JS_HANDLER_BACK;
            msg.obj = isFinish;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void copyText(String text) {
            Message msg = new Message();
            msg.what = JS_HANDLER_COPYTEXT;
            msg.obj = text;
            mhandlerJS.sendMessage(msg);
        }

        /**
         * Opens the share picker dialog built from the shareInfo JSON, whereas share below sends
         * straight to one channel.
         */
        @JavascriptInterface
        public void shareDialog(String type, String shareInfo){
            Message msg = new Message();
            msg.what = JS_HANDLER_SHOW_SHARE;
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("shareInfo", shareInfo);
            msg.setData(bundle);
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void share(String type, String shareInfo){
            Message msg = new Message();
            msg.what = JS_HANDLER_SHARE;
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("shareInfo", shareInfo);
            msg.setData(bundle);
            mhandlerJS.sendMessage(msg);
        }

        /**
         * clsName is resolved in this app's package; paramsJson is the typed-extras array parsed
         * by mhandlerJS.
         */
        @JavascriptInterface
        public void goNativeActivity(String clsName, String paramsJson){
            Message msg = new Message();
            msg.what = JS_HANDLER_GONATIVE_ACT;
            Bundle bundle = new Bundle();
            bundle.putString("clsName", clsName);
            bundle.putString("paramsJson", paramsJson);
            msg.setData(bundle);
            mhandlerJS.sendMessage(msg);
        }

        /**
         * index is sent as the "tab_pos" extra of the tab broadcast.
         */
        @JavascriptInterface
        public void goTabPos(int index, String paramsJson){
            Message msg = new Message();
            msg.what = JS_HANDLER_GONATIVE_TAB;
            Bundle bundle = new Bundle();
            bundle.putInt("pos", index);
            bundle.putString("paramsJson", paramsJson);
            msg.setData(bundle);
            mhandlerJS.sendMessage(msg);
        }

        /**
         * Only logged by mhandlerJS.
         */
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

        /**
         * Starts WeChat login to obtain a code for the page; see the CHECK_WXPAY branch of
         * mhandlerJS.
         */
        @JavascriptInterface
        public void checkWechatPay() {
            mhandlerJS.sendEmptyMessage(JS_HANDLER_CHECK_WXPAY);
        }

        @JavascriptInterface
        public void img_to_big(String imgUrLs) {
            Message msg = new Message();
            msg.what = JS_HANDLER_IMAGE_BIG;
            msg.obj = imgUrLs;
            mhandlerJS.sendMessage(msg);
        }

        /**
         * payInfo is passed to AlipayUtil exactly as the page supplied it.
         */
        @JavascriptInterface
        public void pay_alipay(String payInfo) {
            ZLog.i("payInfo = "+payInfo);
            Message msg = new Message();
            msg.what = JS_HANDLER_PAY_ALIPAY;
            msg.obj = payInfo;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void pay_wechat(String tradeNo, String time) {
            ZLog.i("tradeNo = "+tradeNo);
            Message msg = new Message();
            msg.what = JS_HANDLER_PAY_WECHAT;
            Bundle data = new Bundle();
            data.putString("tradeNo", tradeNo);
            data.putString("time", time);
            msg.setData(data);
            mhandlerJS.sendMessage(msg);
        }

        /**
         * Same data and handling as pay_wechat, apart from the log text.
         */
        @JavascriptInterface
        public void pay_wechat_unify(String tradeNo, String time) {
            ZLog.i("pay_wechat_unify tradeNo = "+tradeNo);
            ZLog.i("pay_wechat_unify time = "+time);
            Message msg = new Message();
            msg.what = JS_HANDLER_PAY_WECHAT_UNIFY;
            Bundle data = new Bundle();
            data.putString("tradeNo", tradeNo);
            data.putString("time", time);
            msg.setData(data);
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void openAppointedQQ(String qqnumber) {
            Message msg = new Message();
            msg.obj = qqnumber;
            msg.what = JS_HANDLER_OPENQQ;
            mhandlerJS.sendMessage(msg);
        }

        /**
         * group_key is passed to Tencent.joinQQGroup.
         */
        @JavascriptInterface
        public void openAppointedQQGroup(String group_key) {
            Message msg = new Message();
            msg.obj = group_key;
            msg.what = JS_HANDLER_OPENQQGROUP;
            mhandlerJS.sendMessage(msg);
        }

        /**
         * URL-decodes the JSON here; if decoding throws, obj stays null and the handler's parse
         * fails silently.
         */
        @JavascriptInterface
        public void openXNChat(String json) {
            Message msg = new Message();
            ZLog.e("xn", json);
            try {
                json = URLDecoder.decode(json,"utf-8");
                msg.obj = json;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            msg.what = JS_HANDLER_OPEN_XN_CHAT;
            mhandlerJS.sendMessage(msg);
        }

        /**
         * Called by the script in onDestroyView with the first audio element's markup; empty
         * markup posts nothing.
         */
        @JavascriptInterface
        public void showSource(String html){
            ZLog.e("js html", "html = "+html);
            if(!TextUtils.isEmpty(html)){
                mhandlerJS.sendEmptyMessage(JS_HANDLER_SHOW_SOURCE);
            }
        }

        /**
         * The image is downloaded into ALBUM_PATH by saveImg.
         */
        @JavascriptInterface
        public void image_save(String url){
            ZLog.i("image_save:"+url);
            Message msg = new Message();
            msg.obj = url;
            msg.what = JS_HANDLER_IMAGE_SAVE;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void refresh_tab(String tabname){
            ZLog.i("refresh_tab name:"+tabname);
            Message msg = new Message();
            msg.obj = tabname;
            msg.what = JS_HANDLER_REFRESH_TAB_BY_NAME;
            mhandlerJS.sendMessage(msg);
        }

        /**
         * callbackParams is stored right away on this thread; jsonParams is parsed later on the
         * main thread.
         */
        @JavascriptInterface
        public void showEditText(String callbackParams, String jsonParams){
            ZLog.i("showEdittext "+jsonParams);
            jsCallbackParams = callbackParams;//JS回调其他原生甚至回调JS
            Message msg = new Message();
            msg.obj = jsonParams;
            msg.what = JS_HANDLER_SHOW_EDITTEXT;
            mhandlerJS.sendMessage(msg);
        }

        /**
         * 点击发布或取消时无论是否关闭对话框都要回调
         * @param jsonReceipt
         */
        @JavascriptInterface
        public void receiptEditText(String jsonReceipt){
            ZLog.i("receiptEditText "+jsonReceipt);
            Message msg = new Message();
            msg.obj = jsonReceipt;
            msg.what = JS_HANDLER_CALLBACK_EDITTEXT;
            mhandlerJS.sendMessage(msg);
        }

        /**
         * Same split as showEditText; jsonParams carries upload_url, limit, check_url and the crop
         * sizes.
         */
        @JavascriptInterface
        public void nativeUploadImage(String callbackParams, String jsonParams){
            ZLog.i("nativeUploadImage "+jsonParams);
            jsCallbackParams = callbackParams;//JS回调其他原生甚至回调JS
            Message msg = new Message();
            msg.obj = jsonParams;
            msg.what = JS_HANDLER_NATIVE_UPDATE_IMG;
            mhandlerJS.sendMessage(msg);
        }
    }

    /**
     * Receives payment outcomes on the main thread. For what 10 the raw result string is parsed by
     * PayResult, and its status chooses between the page's zfb_success() and zfb_fail(status),
     * with the raw status passed as text. What 11 only shows a toast, and other codes are ignored.
     */
    Handler alipayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    PayResult payResult = new PayResult((String) msg.obj);
                    ZLog.i("payResult = "+payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToastShort(getActivity(), "支付成功");
                        String loadUrl= "javascript: zfb_success()";
                        WebviewInstrumentation.loadUrl(mWebView, loadUrl);
                    } else {
                        String loadUrl= "javascript: zfb_fail('"+resultStatus+"')";
                        WebviewInstrumentation.loadUrl(mWebView, loadUrl);
                    }
                    break;
                case 11:
                    ToastUtil.showToastShort(getActivity(), "检查结果为：" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports a WeChat pay result to the page. A missing "flag" extra counts as 0 and takes the
     * success path; any other flag f calls wzf_fail with the order number and f, so flag 3 gives
     * wzf_fail('<order>','3').
     */
    private BroadcastReceiver wxPayCallback = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", 0);
            if(flag == 0){
                String loadUrl= "javascript: wzf_success('"+payOrderNo+"')";
                WebviewInstrumentation.loadUrl(mWebView, loadUrl);
            }else{
                String loadUrl= "javascript: wzf_fail('"+payOrderNo+"','"+flag+"')";
                WebviewInstrumentation.loadUrl(mWebView, loadUrl);
            }

        }
    };

    /**
     * Forwards the "code" extra to the page's appWxAuth2; a missing code reaches the page as the
     * text null.
     */
    private BroadcastReceiver wxCheckPayCallback = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            String loadUrl= "javascript: appWxAuth2('"+code+"')";
            WebviewInstrumentation.loadUrl(mWebView, loadUrl);
        }
    };

    /**
     * Fills chat parameters from the page payload and opens the chat. The title comes from the
     * current history entry, while the start URL is the fragment's first link, not the current
     * page. On return code 0 the chat record is saved with the user's uid; other codes are only
     * logged. The caller runs this inside a catch-all, so exceptions here are swallowed.
     */
    private void startXNChat(XNChat xnChat){
        chatparams = new ChatParamsBody();
        final WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        xnChat.setTitle(mWebBackForwardList.getCurrentItem().getTitle());
        xnChat.setWebUrl(webUrl);
        ZLog.e("xn", "标题 ："+xnChat.getTitle());
        chatparams.startPageTitle = xnChat.getTitle();//起始页title
        chatparams.startPageUrl = xnChat.getWebUrl();
        chatparams.erpParam = xnChat.getItemparam();
        chatparams.itemparams.appgoodsinfo_type = 1;
        chatparams.itemparams.clientgoodsinfo_type = 1;
        chatparams.itemparams.clicktoshow_type = 1;
        chatparams.clickurltoshow_type = 1;
        chatparams.itemparams.itemparam = xnChat.getItemparam();
        chatparams.itemparams.goods_id = xnChat.getGoods_id();

        int errCode = Ntalker.getInstance().startChat(getActivity(), xnChat.getKefuGroupId(), xnChat.getKefuGroupName(), xnChat.getKefuid(),xnChat.getKefuname(), chatparams);
        if(errCode == 0 ){

            ZLog.e("xn", "打开聊窗成功");
            xnChat.setUID(app.userInfo.getUid());
            TXNMsgListDao.getInstance(app).updateOrInsert(xnChat);

        }else {
            ZLog.e("xn", "打开聊窗失败，错误码:"+errCode);
        }
    }

    /**
     * Parses the share JSON (title, intro, link, image, tip and an optional images_url string
     * array) and opens the share dialog with shareInterface as the result listener. A missing or
     * bad images_url just means no image list; any other parse failure shows a toast.
     */
    private void shareDialog(String shareType, String shareInfo){
        try {
            ZLog.i("shareDialog shareType:"+shareType);
            ZLog.i("shareDialog shareInfo:"+shareInfo);

            org.json.JSONObject json = new org.json.JSONObject(shareInfo);
            String title = json.optString("title");
            String text = json.optString("intro");
            String url = json.optString("link");
            String imgUrl = json.optString("image");
            String hint = json.optString("tip");
            List<String> urlList;
            try{
                urlList = com.alibaba.fastjson.JSONArray.parseArray(json.getString("images_url"), String.class);
            }catch(Exception e){
                urlList = null;
            }
            ShareTools.getInstance().setShareType(shareType).setDuotuHint(hint)
                            .showShareDialogSell(getActivity(), url, title, text, imgUrl, urlList, shareInterface);
        } catch (Exception e) {
            showToastIcon("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * Shares straight to one channel without a dialog: "wechat" uses scene 0, "wechat_friend"
     * scene 1, and "wechat_system" sends the images_url list, which is required there. Unknown
     * types do nothing, and a parse failure shows a toast.
     */
    private void share(String shareType, String shareInfo){
        try {
            ZLog.i("shareType:"+shareType);
            ZLog.i("shareInfo:"+shareInfo);
            org.json.JSONObject json = new org.json.JSONObject(shareInfo);
            String title = json.optString("title");
            String text = json.optString("intro");
            String url = json.optString("link");

            if("wechat".equals(shareType)){//微信好友
                String imgUrl = json.optString("image");
                WXUtil wxUtil = new WXUtil(getActivity());
                wxUtil.wechatShare(0, url, title, text, imgUrl);
            }else if("wechat_friend".equals(shareType)){//微信朋友圈
                String imgUrl = json.optString("image");
                WXUtil wxUtil = new WXUtil(getActivity());
                wxUtil.wechatShare(1, url, title, text, imgUrl);
            }else if("wechat_system".equals(shareType)){//系统微信
                String json_urls = json.getString("images_url");
                List<String> urls = com.alibaba.fastjson.JSONArray.parseArray(json_urls, String.class);
                String tip = json.optString("tip");
                ShareTools.getInstance().duotuWechatShare(getActivity(), title, text, url, urls, tip);
            }
        } catch (Exception e) {
            showToastIcon("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * Runs after a successful share. callback_type "js" calls the page's share_success(), "nocall"
     * does nothing, "all" reports to the server and calls the page, and any other value, including
     * null, only reports to the server. Share failures do nothing.
     */
    ShareInterface shareInterface = new ShareInterface() {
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
     * Receives the message 0 queued by onPageStart. If it was not cancelled within 30 seconds, it
     * shows the error layout in place of the page and sets webLoadError.
     */
    Handler mHandlerTimeout = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                dismissLoading();
                webLoadError = true;
                layoutError.setVisibility(View.VISIBLE);
                tvProgress.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Picker buttons for the WebView file chooser: the camera, or the gallery with one image. The
     * flag is set before dismiss() so dismissListener does not report a cancel.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.dialog_for_getpic_btn_camera){
                dialogBtnClicked = true;
                PhotosUtil.getInstance().startCamera(getActivity());
            }else if(v.getId() == R.id.dialog_for_getpic_btn_photos){
                dialogBtnClicked = true;
                PhotosUtil.getInstance().selectPictrue(getActivity(), false, 1, false, null);
            }
            dialogForImage.dismiss();
        }
    };
    /**
     * A dismissal without a button press answers the pending WebView callback with null, matched
     * to the platform level, so the page sees a cancelled choice; the flag is then reset for the
     * next dialog.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface arg0) {
            if(!dialogBtnClicked){
                if(Build.VERSION.SDK_INT >= 21){
                    myWebChromeClient.setOnReceiveValue5(null);
                }else{
                    myWebChromeClient.setOnReceiveValue(null);
                }
            }
            dialogBtnClicked = false;
        }
    };


    /**
     * Handles page commands and phone links. It returns true for every jkyprotocol URL, even an
     * unknown command, and for tel: and sms:, and false for anything else. Commands are matched by
     * prefix in order, so "share_images" must stay ahead of "share", which also matches it; back_1
     * and back_all are matched anywhere in the rest of the URL.
     */
    protected boolean onOverrideUrlLoading(WebView view, String url) {
        ZLog.e("url = " + url);
        boolean isOverrideUrl = true;
        if (url.startsWith(jkyProtocol)) {
            url = url.substring(jkyProtocol.length());
            if (url.startsWith("show_share_btn")) {
                // Marks the right icon as share and keeps the raw text after '?'. Example:
                // "show_share_btn?%7B...%7D" stores "%7B...%7D", and the later share command
                // decodes it.
                typeRightClicked = 1;
                shareInfo = url.substring(url.indexOf("?") + 1);
                titleIvRight.setVisibility(View.VISIBLE);
                titleIvRight.setImageResource(R.drawable.ic_index_video_share);
            } else if (url.startsWith("show_record_search_btn")) {
                // Shows the search icon and the record entrance together and keeps the tag for
                // recording.
                typeRightClicked = 2;
                titleIvRight.setImageResource(R.drawable.ic_video_search);
                titleIvRight.setVisibility(View.VISIBLE);
                llRecordEntrance.setVisibility(View.VISIBLE);
                mTag = getTagForUrl(url);
            } else if(url.startsWith("show_record_btn")){
                llRecordEntrance.setVisibility(View.VISIBLE);
                mTag = getTagForUrl(url);
            } else if (url.startsWith("show_search_btn")) {
                typeRightClicked = 2;
                titleIvRight.setImageResource(R.drawable.ic_video_search);
                titleIvRight.setVisibility(View.VISIBLE);
            } else if (url.startsWith("record_video")) {
                // A record state of 1 is the only value treated as having recording permission.
                boolean recordState = CheckAudioPermission
                        .getRecordState() == 1 ? true : false;
                if (recordState) {
                    String tag = getTagForUrl(url);
                    ActivityJump.toVideoRecord(mActivity, tag);
                } else {
                    showToast("没有录音权限");
                }
            } else if (url.startsWith("share_images")) {// 分享除了文字之外还有多图
                // The JSON after '?' is not URL-decoded. Its "type" picks the channel, and the
                // same text is passed to share as the share info.
                try {
                    String info = url.substring(url.indexOf("?") + 1);
                    org.json.JSONObject data = new org.json.JSONObject(info);
                    String type = data.optString("type");
                    share(type, info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (url.startsWith("share")) {
                try {
                    // The whole remainder is decoded before the JSON after '?' is taken, and only
                    // code "success" opens the dialog. An appid in the command wins over the one
                    // from settings; with neither, the share app id stays as it was. The shared
                    // link is link and token joined with no separator.
                    url = URLDecoder.decode(url, "utf-8");
                    ZLog.i("url:" + url);
                    String info = url.substring(url.indexOf("?") + 1);
                    org.json.JSONObject data = new org.json.JSONObject(info);
                    String code = data.optString("code");
                    if ("success".equals(code)) {
                        shareId = data.optString("id");
                        String type = data.optString("share");
                        String link = data.optString("link");
                        String token = data.optString("token");
                        String hint = data.optString("tip");
                        callback_type = data.optString("callback_type");
                        content_type = data.optString("content_type");
                        ZLog.i("callback_type = "+callback_type);
                        ZLog.i("content_type = "+content_type);
                        String appidstr = data.optString("appid");
                        String appid = app.commonSettingBean.getAppid();
                        ZLog.i("appweb share appid = "+appid);
                        if(!TextUtils.isEmpty(appidstr)){
                            ShareConstant.getInstance(app).setWXAppid(appidstr);
                        }else if(!TextUtils.isEmpty(appid)){
                            ShareConstant.getInstance(app).setWXAppid(appid);
                        }
                        List<String> bigImgUrls;
                        try{
                            String jsonUrls = data.getString("imageurls");
                            bigImgUrls = com.alibaba.fastjson.JSONArray.parseArray(jsonUrls, String.class);
                        }catch(Exception e){
                            bigImgUrls = null;
                        }
                        ShareTools.getInstance().setShareType(type).setDuotuHint(hint)
                                .showShareDialogSell(getActivity(), link+token, data.optString("title"),
                                        data.optString("intro"), data.optString("image"), bigImgUrls, shareInterface);
                    } else {
                        showToastIcon("分享信息获取失败");
                    }
                } catch (Exception e) {
                    showToastIcon("分享信息获取失败");
                    e.printStackTrace();
                }
            } else if (url.startsWith("newvideo")) {
                try {
                    // Decodes the video JSON and opens the video detail screen; any failure is
                    // ignored without a message.
                    String data = url.substring(url.indexOf("?") + 1);
                    ZLog.i("data1 = " + data);
                    data = URLDecoder.decode(data, "utf-8");
                    ZLog.i("data2 = " + data);
                    org.json.JSONObject json = new org.json.JSONObject(data);
                    String url_video = json.optString("videourl");
                    String url_cover = json.optString("imageurl");
                    String title_video = json.optString("title");
                    String webUrl = json.optString("weburl");
                    String id = json.optString("id");
                    String cid = json.optString("cid");
                    int duration = json.optInt("video_duration");
                    String resolution = json.optString("resolution");
                    ActivityJump.toVideoDetail(getActivity(), id, title_video, cid, url_video, url_cover, webUrl, duration, null, resolution);
                } catch (Exception e) {

                }
            } else if (url.startsWith("img_to_big")) {
                // Single-argument URLDecoder.decode uses the platform default charset.
                String img = url.substring(url.indexOf("?") + 1);
                img = URLDecoder.decode(img);
                new ImageBigerDialog(getActivity(), img);
            } else if(url.startsWith("image_save")){
                // The URL after '?' is downloaded as given, without decoding.
                String img = url.substring(url.indexOf("?") + 1);
                saveImg(img);
            } else if(url.startsWith("clipboard")){
                try{
                    // The text after '?' is copied without decoding.
                    String text = url.substring(url.indexOf("?") + 1);
                    Utils.copyTOClipboard(getActivity(), text);
                }catch(Exception e){
                    e.printStackTrace();
                }
            } else if(url.startsWith("check_update")){
                // Parses "name=value" pairs split on '&', taking each value after the name and its
                // '=' sign. Example: "size=2048" yields the substring "2048" and a size of 2048. A
                // missing message or downloadurl means there is no newer version. Otherwise a
                // toast is shown if the update service is already running; if not,
                // UpdateDialogActivity opens with the version data.
                String paramsString = url.substring(url.indexOf("?") + 1);
                String[] params = paramsString.split("&");
                String message = null, constraint = null, downloadurl = null, bagname = null;
                int size = 0;
                for(int i = 0; i < params.length; i++){
                    if(params[i].startsWith("message")){
                        message = params[i].substring("message".length()+1);
                    }else if(params[i].startsWith("constraint")){
                        constraint = params[i].substring("constraint".length()+1);
                    }else if(params[i].startsWith("downloadurl")){
                        downloadurl = params[i].substring("downloadurl".length()+1);
                    }else if(params[i].startsWith("bagname")){
                        bagname = params[i].substring("bagname".length()+1);
                    }else if(params[i].startsWith("size")){
                        size = Utils.string2int(params[i].substring("size".length()+1));
                    }
                }
                if(TextUtils.isEmpty(message) || TextUtils.isEmpty(downloadurl)){//说明已经是最新版本
                    ToastUtil.showToastShort(getActivity(), "已经是最新版本");
                    return true;
                }
                VersionBean version = new VersionBean();
                version.setApk_name(bagname);
                version.setConstraint(Utils.string2int(constraint));
                version.setDownload_url(URLDecoder.decode(downloadurl));
                version.setMsg(URLDecoder.decode(message));
                version.setSize(size);
                ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningServices covers at least this app's own services, and that is all this
                // check needs, since it looks for the app's own update service.
                List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo info : infos) {//检查更新服务是否正在运行
                    if ("com.ixvivel.bsxw.service.UpdateService".equals(info.service.getClassName())) {
                        ToastUtil.showToastShort(getActivity(), "正在下载新版本");
                        return true;
                    }
                }
                Intent intent = new Intent(getActivity(), UpdateDialogActivity.class);
                intent.putExtra("version", version);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if(url.startsWith("specified_action")){
                try{
                    // The format is "specified_action?Class&key=value=Type&...", with Type one of
                    // String, Bool, Int, Long, Float or Double; note "Bool" here versus "Boolean"
                    // in the ParamsInfo path. Example: "?A&id=5=Int&on=true=Bool" starts A in this
                    // package with Integer id 5 and boolean on true. A pair with fewer than three
                    // parts, an unparsable number or an unknown class lands in the catch, which
                    // shows a toast.
                    String url_js = url.substring(url.indexOf("?") + 1);
                    String[] keyvalues = url_js.split("&");
                    Intent it = new Intent();
                    it.setClassName(getActivity().getPackageName(), keyvalues[0]);
                    if(keyvalues.length > 1){
                        for(int i = 1; i < keyvalues.length; i++){
                            String[] values = keyvalues[i].split("=");
                            if("String".equals(values[2])){
                                it.putExtra(values[0], values[1]);
                            }else if("Bool".equals(values[2])){
                                it.putExtra(values[0], Boolean.parseBoolean(values[1]));
                            }else if("Int".equals(values[2])){
                                it.putExtra(values[0], Integer.parseInt(values[1]));
                            }else if("Long".equals(values[2])){
                                it.putExtra(values[0], Long.parseLong(values[1]));
                            }else if("Float".equals(values[2])){
                                it.putExtra(values[0], Float.parseFloat(values[1]));
                            }else if("Double".equals(values[2])){
                                it.putExtra(values[0], Double.parseDouble(values[1]));
                            }
                        }
                    }
                    startActivity(it);
                    AnimUtil.pushLeftInAndOut(getActivity());
                }catch(Exception e){
                    ToastUtil.showToastLong(getActivity(), "暂无响应，请稍后重试");
                }
            } else if (url.contains("back_1")) {
                // back_1 goes through doBackAction; back_all finishes the host activity.
                doBackAction();
            } else if (url.contains("back_all")) {
                getActivity().finish();
            }
        } else if (url.startsWith(WebView.SCHEME_TEL)) {
            // ACTION_DIAL only fills the dialer with the number; the user still has to place the
            // call.
            try {
                Intent intentTle = new Intent();
                intentTle.setAction(Intent.ACTION_DIAL);
                intentTle.setData(Uri.parse(url));
                startActivity(intentTle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("sms:")) {
            try {
                // Rewrites "sms:" to "smsto:" for ACTION_SENDTO. Example: "sms:123?body=x" becomes
                // "smsto:123?body=x".
                String weburlSms = url.substring(url.indexOf("sms:") + 4);
                Uri smsToUri = Uri.parse("smsto:"+ weburlSms);
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                startActivity(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOverrideUrl = false;
        }
        return isOverrideUrl;
    }

    /**
     * Click dispatch for views wired to this fragment, including the comment dialog's buttons. For
     * send, empty trimmed text only shows a toast. Otherwise the flag stops the dismiss listener
     * from reporting a cancel, the dialog closes unless a receipt is expected, and
     * callbackEditText receives {"is_send":true, "text":...}. Example: "hi" becomes
     * callbackEditText('<params>', '{"is_send":true, "text":"hi"}').
     */
    @Override
    protected void doClickAction(int viewId) {
        switch (viewId) {
            case R.id.title_iv_left:
                doBackAction();
                break;
            case R.id.act_webview_error_btn:
                mWebView.reload();
                break;
            case R.id.dialog_web_review_tv_cancel:
                dialogAddReview.dismiss();
                break;
            case R.id.dialog_web_review_tv_send:
                String reviewContent = etAddReview.getText().toString().trim();
                if(TextUtils.isEmpty(reviewContent)){
                    ToastUtil.showToastShort(getActivity(), "请输入内容");
                }else{
                    dialogBtnClicked = true;
                    if(!jsCallbackReceipt){
                        dialogAddReview.dismiss();
                    }
                    reviewContent = "{\"is_send\":true, \"text\":\""+reviewContent+"\"}";
                    WebviewInstrumentation.loadUrl(mWebView, "javascript: callbackEditText('"+jsCallbackParams+"', '"+reviewContent+"')");
                }
                break;
            case R.id.page_tv_hint:
                // Steps back in WebView history first, and falls back to BaseFragment only when
                // there is nothing to go back to.
                boolean handled = getWebGoBack();
                if(!handled){
                    super.doBackAction();
                }
                break;
            case R.id.title_iv_right:
                // Type 1 replays the saved share command through onOverrideUrlLoading; type 2
                // opens video search.
                if (typeRightClicked == 1) {
                    String url = jkyProtocol + "share?" + shareInfo;
                    onOverrideUrlLoading(mWebView, url);
                } else if (typeRightClicked == 2) {
                    ActivityJump.toVideoSearch((Activity) getContext());
                }
                break;
            case R.id.title_layout_right_record:
                if(CheckAudioPermission.getRecordState()==1){
                    ActivityJump.toVideoRecord(mActivity,mTag);
                }else{
                    showToast("没有录音权限");
                }

                break;
        }
    }

    /**
     * webview回退到上一个可回退的url地址
     * @return
     */
    public boolean getWebGoBack(){
        // Returns false when the WebView is missing or has no history, so the caller can fall back
        // to its own back handling. The error layout is hidden and the page shown before going
        // back, so a page that failed to load does not stay hidden.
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
     * 首先判断是否可以回退（有可能webview第一页就出现 链接编写有误 什么的情况）
     * 如果能回退就回退到首页
     * @return
     */
    public boolean getWebGoBackIndex(){
        // Jumps by -(size-1) from the current entry: when the current entry is the last of 4, the
        // offset is -3 and the first page is reached. Returns false when there is no history.
        boolean handled = true;
        if (mWebView != null && mWebView.canGoBack()) {
            isGoback = true;
            layoutError.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
            int forth = -mWebBackForwardList.getSize()+1;
            mWebView.goBackOrForward(forth);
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
     * Downloads the image into ALBUM_PATH, named with the current time in milliseconds plus
     * ".jpg", then broadcasts a media scan of that file so galleries list it. A modal progress
     * dialog covers the download and is dismissed on both success and error.
     */
    private void saveImg(String u){
        progressDialog = ProgressDialog.show(getActivity(), null, "正在保存图片...", true);
        final String picName = System.currentTimeMillis()+".jpg";
        OkHttpUtils.download(u, null, new FileCallBack(ALBUM_PATH, picName, u) {
            @Override
            public void onResponse(File t, String url) {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + ALBUM_PATH + "/" + picName)));
                ToastUtil.showToastShort(getActivity(), "已保存到手机相册");
                progressDialog.dismiss();
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e, String url) {
                ToastUtil.showToastShort(getActivity(), "图片保存失败");
                progressDialog.dismiss();
            }
        }, 0);
    }


    /**
     * 判断是否显示视频返回键，当webview全屏时显示
     */
    protected boolean isShowVideo() {
        // Returns true when fullscreen video was showing and has now been closed, and false when
        // there was none.
        boolean isShow = true;
        if (myWebChromeClient.myView != null) {
            myWebChromeClient.onHideCustomView();
        } else {
            isShow = false;
        }
        return isShow;
    }


    private void showDiloag4SelectFile() {
        // Opens any openable file type through a chooser. If no app can pick files, the pending
        // WebView callback is answered with null right away.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "请选择"), FILE_SELECT_CODE);
        } catch (Exception ex) {
            ToastUtil.showToastShort(getActivity(), "暂未安装文件选择工具");
            if(Build.VERSION.SDK_INT >= 21){
                myWebChromeClient.setOnReceiveValue5(null);
            }else{
                myWebChromeClient.setOnReceiveValue(null);
            }
        }
    }

    /**
     * Builds the bottom comment dialog once and reuses it. Each call sets the title and either
     * pre-fills the default content with the cursor at its end or shows the hint. Closing without
     * the send button sends {"is_send":false,"text":...} with the current text to
     * callbackEditText, and every dismissal clears the text. The keyboard is requested 300 ms
     * later through mHandlerNative, once the dialog is showing.
     */
    @SuppressLint("InflateParams")
    private void showDialog4AddReview(String title, String defContent, String hint){
        if(viewAddReview == null){
            viewAddReview = mInflater.inflate(R.layout.dialog_web_review, null);
            viewAddReview.findViewById(R.id.dialog_web_review_tv_cancel).setOnClickListener(this);
            viewAddReview.findViewById(R.id.dialog_web_review_tv_send).setOnClickListener(this);
            tvAddReviewTitle = (TextView) viewAddReview.findViewById(R.id.dialog_web_review_tv_title);
            etAddReview = (EditText) viewAddReview.findViewById(R.id.dialog_web_review_et_content);

            dialogAddReview = new Dialog(getActivity(), R.style.DialogStyleNoFullBGChange);
            dialogAddReview.setContentView(viewAddReview);
            dialogAddReview.setCanceledOnTouchOutside(true);
            dialogAddReview.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(!dialogBtnClicked){
                        String reviewContent = etAddReview.getText().toString().trim();
                        reviewContent = "{\"is_send\":false, \"text\":\""+reviewContent+"\"}";
                        WebviewInstrumentation.loadUrl(mWebView, "javascript: callbackEditText('"+jsCallbackParams+"', '"+reviewContent+"')");
                    }
                    dialogBtnClicked = false;
                    etAddReview.setText("");
                }
            });
            Window win2 = dialogAddReview.getWindow();
            win2.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams wml2 = win2.getAttributes();
            wml2.width = WindowManager.LayoutParams.MATCH_PARENT;
            wml2.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wml2.gravity = Gravity.BOTTOM;
        }

        tvAddReviewTitle.setText(title);
        if(!TextUtils.isEmpty(defContent)){
            etAddReview.setText(defContent);
            etAddReview.setSelection(defContent.length());
        }else if(!TextUtils.isEmpty(hint)){
            etAddReview.setHint(hint);
        }
        dialogAddReview.show();
        mHandlerNative.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Queue of local image paths still to process; the head at index 0 is checked or uploaded
     * next.
     */
    private ArrayList<String> uploadImagePathList;
    /**
     * Server results collected per image, each already a JSON value, later joined into the
     * callbackUploadImage array.
     */
    private ArrayList<String> uploadImageUrlList;
    /**
     * When both are above 0 and the limit is 1, the crop flow is used; results 703 and 704 pass
     * these sizes to the cropper.
     */
    private int uploadImageCropWidth;//裁剪宽高
    private int uploadImageCropHeight;
    /**
     * A value of 1 selects a single-image pick; any other value allows multiple selection.
     */
    private int uploadImageLimit;//可选图片数量

    /**
     * Optional duplicate-check endpoint; when it is set, each image's MD5 is sent here before any
     * upload.
     */
    private String check_url;
    /**
     * Reads the upload options and opens the matching picker dialog; without upload_url nothing
     * happens. Example: limit 1 with a 300x300 crop uses the crop listener, while limit 1 without
     * a crop, or limit 9, uses the plain one. Picked images return through onActivityResult.
     */
    private void nativeUploadImage(String jsonParams){
        try {
            org.json.JSONObject json = new org.json.JSONObject(jsonParams);
            uploadImageUrl = json.optString("upload_url");//上传接口
            if(!TextUtils.isEmpty(uploadImageUrl)){
                uploadImageLimit = json.optInt("limit");//可选图片数量
                check_url = json.optString("check_url");
                if(uploadImageLimit == 1){//单张
                    uploadImageCropWidth = json.optInt("crop_width");//需要裁剪
                    uploadImageCropHeight = json.optInt("crop_height");
                    if(uploadImageCropWidth > 0 && uploadImageCropHeight > 0){//裁剪
                        dialogForImage = DialogForImage.makeDialogForGetPic(getActivity(),
                                clickListenerImageCrop, dismissListenerImage);
                    }else{//不需要裁剪
                        dialogForImage = DialogForImage.makeDialogForGetPic(getActivity(),
                                clickListenerImage, dismissListenerImage);
                    }
                }else{//多张
                    dialogForImage = DialogForImage.makeDialogForGetPic(getActivity(),
                            clickListenerImage, dismissListenerImage);
                }
                dialogForImage.show();
            }
        }catch(Exception e){
            e.printStackTrace();
            dialogForImage.dismiss();
        }
    }

    /**
     * Camera or gallery pick for uploads. The gallery gets uploadImageLimit as the count and a
     * flag that is true unless the limit is 1.
     */
    private View.OnClickListener clickListenerImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.dialog_for_getpic_btn_camera){
                dialogBtnClicked = true;
                PhotosUtil.getInstance().startCamera(getActivity());
            }else if(v.getId() == R.id.dialog_for_getpic_btn_photos){
                dialogBtnClicked = true;
                PhotosUtil.getInstance().selectPictrue(getActivity(), false, uploadImageLimit,
                        uploadImageLimit == 1 ? false : true, null);
            }
            dialogForImage.dismiss();
        }
    };

    /**
     * Crop variants: the pick returns as 703 or 704, is cropped to the stored size and comes back
     * as 705.
     */
    private View.OnClickListener clickListenerImageCrop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.dialog_for_getpic_btn_camera){
                dialogBtnClicked = true;
                PhotosUtil.getInstance().startCameraForCut(getActivity());
            }else if(v.getId() == R.id.dialog_for_getpic_btn_photos){
                dialogBtnClicked = true;
                PhotosUtil.getInstance().selectPictrueForCut(getActivity());
            }
            dialogForImage.dismiss();
        }
    };

    /**
     * A cancel clears the upload options, so a later pick goes to the WebView file chooser path
     * instead.
     */
    private DialogInterface.OnDismissListener dismissListenerImage = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface arg0) {
            if(!dialogBtnClicked){
                uploadImageUrl = null;
                uploadImageCropWidth = 0;
                uploadImageCropHeight = 0;
                uploadImageLimit = 0;
            }
            dialogBtnClicked = false;
        }
    };

    /**
     * Drives the upload queue one image at a time. Message 0 shows the keyboard for the comment
     * dialog. Message 1 sends the head image for an MD5 check (mode 1) when a check URL is set,
     * and otherwise posts message 2. Message 2 ends the flow with callbackUploadImage when the
     * queue is empty, or else removes the head and uploads it (mode 3). Each HTTP answer posts 1
     * again.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandlerNative = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                Utils.showKeyBoard(getActivity(), etAddReview);
            }else if(msg.what == 1){
                if(TextUtils.isEmpty(check_url)){//不需要检查
                    sendEmptyMessage(2);
                }else{
                    if(uploadImagePathList.size() > 0){
                        sendRequest4MD5Image(uploadImagePathList.get(0));
                    }else{
                        sendEmptyMessage(2);
                    }
                }
            }else if(msg.what == 2){
                // Example: the results "a" (stored with quotes) and {"k":1} are joined as
                // ["a",{"k":1},], and with nothing uploaded the array is []. The options are reset
                // afterwards so later picks go to the file chooser path.
                if(uploadImagePathList.size() <= 0){//图片上传完成,调用js进行回调触发
                    dismissLoading();
                    StringBuilder sBuilder = new StringBuilder("[");
                    for (String imgUrl : uploadImageUrlList) {
                        sBuilder.append(imgUrl);
                        sBuilder.append(",");
                    }
                    sBuilder.append("]");
                    WebviewInstrumentation.loadUrl(mWebView, "javascript: callbackUploadImage('"+jsCallbackParams+"','"+sBuilder.toString()+"')");
                    //处理变量值为初始值
                    uploadImageUrl = null;
                    uploadImageCropWidth = 0;
                    uploadImageCropHeight = 0;
                    uploadImageLimit = 0;
                }else{
                    // The head is removed before the request, so a failed upload is not tried
                    // again; the failure handlers just move to the next image.
                    sendRequest4UploadImage(uploadImagePathList.remove(0));
                }
            }
        }
    };

    /**
     * Passes 800, 800 to ImageUtil.BitmapToStream, writes the result to upload_cache_image.jpg,
     * and sends the MD5 of that written file as file_sign to check_url with mode 1. An unreadable
     * image is toasted, dropped from the queue, and the next one is processed. While
     * isRequesting[1] is set, the call does nothing.
     */
    private void sendRequest4MD5Image(String imgPath){
        ZLog.i("upload img md5 path = "+imgPath);
        if (!isRequesting[1]) {
            InputStream is = ImageUtil.BitmapToStream(800,
                    800, imgPath);
            if (is == null) {
                ToastUtil.showToastShort(getActivity(), "图片可能过大或已经损坏");
                uploadImagePathList.remove(0);
                mHandlerNative.sendEmptyMessage(1);
                return;
            }

            isRequesting[1] = true;
            showLoading();
            File imgFile = FileUtil.Stream2File(is, DIR_PROJECT + "/upload_cache_image.jpg");
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String md5 = FileUtils.calculateMD5(imgFile);

            RequestParams params = new RequestParams();
            params.put("file_sign", md5);
            params = OkHttpUtils.customSignRequestParamsXHT(params);
            OkHttpUtils.postCustomFixedParams(check_url, params, 1, this);
        }
    }

    /**
     * The path was already removed from the queue by message 2. The scaled stream is saved under
     * app.DIR_PROJECT with the original file name and posted as "img" to uploadImageUrl with mode
     * 3; an unreadable image is toasted and skipped via message 1.
     */
    private void sendRequest4UploadImage(String imgPath){
        if (!isRequesting[3]) {
            InputStream is = ImageUtil.BitmapToStream(800,
                    800, imgPath);
            if (is == null) {
                ToastUtil.showToastShort(getActivity(), "图片可能过大或已经损坏");
                mHandlerNative.sendEmptyMessage(1);
                return;
            }

            isRequesting[3] = true;
            showLoading();
            RequestParams params = new RequestParams();
            params = OkHttpUtils.customSignRequestParamsXHT(params);
            params.put("img", FileUtil.Stream2File(is, app.DIR_PROJECT + imgPath.substring(imgPath.lastIndexOf("/")+1)));//图片对象
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpUtils.postCustomFixedParams(uploadImageUrl, params, 3, this);
        }
    }

    /**
     * Handles only modes 1 (MD5 check) and 3 (upload); other modes, including the share report in
     * mode 2, go to super. The request flag is cleared first so the next step's request can start.
     * Code 200 goes to handleJson and 400 to handleResult400; 5000 and 5001 replace the content
     * with the message as a hint, and other codes show it as a toast.
     */
    @Override
    public void onSuccess(String result, String url, boolean isCache, int mode) {
        if (mode == 1 || mode == 3) {
            isRequesting[mode] = false;
            ZLog.i("http", url);
            ZLog.jsonI("http", result);
            JsonBase jsonBase;
            try {
                jsonBase = JSONObject.parseObject(result, JsonBase.class);
            } catch (Exception e) {
                handleBaseJsonException();
                return;
            }

            if (jsonBase == null) {
                handleBaseJsonException();
            }else{
                switch(jsonBase.getCode()){
                    case 200:
                        handleJson(jsonBase.getData(), mode);
                        break;
                    case 400:
                        handleResult400(jsonBase.getMsg(), mode);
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
            super.onSuccess(result, url, isCache, mode);
        }
    }

    /**
     * Reports a share to the server in mode 2. It sends the share id and content type when set,
     * the uid when logged in (errors ignored) and the channel last clicked in ShareTools. While
     * isRequesting[2] is set, nothing is sent.
     */
    private void sendRequestForShareCallBack(){
        if (!isRequesting[2]) {
            RequestParams params = new RequestParams();
            if (!TextUtils.isEmpty(shareId)) {
                params.put("id", shareId);
            }
            if(!TextUtils.isEmpty(content_type)){
                params.put("content_type", content_type);
            }
            try{
                if (app.isLogin) {
                    params.put("uid", app.userInfo.getXn().getUid());
                }
            }catch( Exception e) {
            }
            params.put("type", ShareTools.getInstance().getClickShareType());
            params = OkHttpUtils.customSignRequestParamsXHT(params);
            OkHttpUtils.postCustomFixedParams(app.urls.getIndexArticleShareCallBackUrl(), params, 2, this);
        }
    }

    @Override
    protected void handleJson(String json, int mode) {
        super.handleJson(json, mode);
        // Mode 1: empty data means the image is not on the server, so message 2 uploads it.
        // Otherwise the returned value is reused as its result, the head is dropped and message 1
        // moves on. Mode 3 stores the returned value and moves on. Object or array text is stored
        // as is, and other text is wrapped in quotes, so u.jpg becomes "u.jpg".
        if (mode == 1) {//检查图片md5
            if(TextUtils.isEmpty(json)){
                mHandlerNative.sendEmptyMessage(2);
            }else{
                if(json.startsWith("{") || json.startsWith("[")){
                    uploadImageUrlList.add(json);
                }else{
                    uploadImageUrlList.add("\"" + json + "\"");
                }
                uploadImagePathList.remove(0);
                mHandlerNative.sendEmptyMessage(1);
            }
        }else if(mode == 3){//上传指定接口对图片进行保存
            if(json.startsWith("{") || json.startsWith("[")){
                uploadImageUrlList.add(json);
            }else{
                uploadImageUrlList.add("\"" + json + "\"");
            }
            mHandlerNative.sendEmptyMessage(1);
        }else if (mode == 2) {//JSON 分享回调数据，弹出红包
            // Mode 2 clears the share id so the next report starts fresh. "ret" is read as a
            // float: 0 or a parse error shows nothing, and any other value shows the float's text
            // in the popup, so ret "1" shows 1.0 and ret "0.5" shows 0.5.
            shareId = null;
            float floatPrice;
            try {
                org.json.JSONObject data = new org.json.JSONObject(json);
                String str = data.optString("ret");
                floatPrice = Utils.string2float(str);
                if (floatPrice  == 0) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String strMoney = floatPrice + "";
            showPopupWindowForRedPacket(strMoney);
        }
    }

    @Override
    protected void handleResult400(String str, int mode) {
        // A mode 1 failure still uploads the image, a mode 3 failure skips to the next image with
        // no result for it, and a mode 2 failure clears the share id; other modes use the base
        // handling.
        if (mode == 1) {
            mHandlerNative.sendEmptyMessage(2);
        } else if (mode == 2) {
            shareId = null;
        } else if(mode == 3){
            mHandlerNative.sendEmptyMessage(1);
        } else {
            super.handleResult400(str, mode);
        }
    }

    @Override
    protected void handleNetError(Response response, int mode) {
        // Same mapping as handleResult400: the upload chain keeps going and the share id is
        // cleared.
        if (mode == 1) {
            mHandlerNative.sendEmptyMessage(2);
        } else if (mode == 2) {
            shareId = null;
        } else if(mode == 3){
            mHandlerNative.sendEmptyMessage(1);
        } else {
            super.handleNetError(response, mode);
        }
    }

    /**
     * Builds the popup once and reuses it; each call sets the amount text, so "1.0" reads
     * "分享获得\n+1.0". The popup is shown centred over the title layout only while the activity is
     * not finishing, and mhandlerRedBag closes it after 3000 ms.
     */
    private void showPopupWindowForRedPacket(String str) {
        if (pwRedPacket == null) {
            viewPopupRedPacket = mInflater.inflate(R.layout.layout_popupwindow_share_red_packet, null);
            pwRedPacket = new PopupWindow(viewPopupRedPacket,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvRedPackePrice = (TextView) viewPopupRedPacket.findViewById(R.id.layout_popupwindow_red_packet_tv);

            pwRedPacket.setFocusable(true);
            pwRedPacket.setOutsideTouchable(true);
            pwRedPacket.setBackgroundDrawable(new BitmapDrawable());
            pwRedPacket.setAnimationStyle(R.style.popwin_red_packet_anim_style);
        }
        tvRedPackePrice.setText(String.format("分享获得\n+%s", str));
        if(!getActivity().isFinishing()){
            pwRedPacket.showAtLocation(titleLayout, Gravity.CENTER, 0, 0);
            mhandlerRedBag.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * Closes the share reward popup when message 1 arrives, unless the activity is finishing.
     */
    Handler mhandlerRedBag = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                if(!getActivity().isFinishing()){
                    if(pwRedPacket != null)
                        pwRedPacket.dismiss();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes picker results. With no pending upload (uploadImageUrl empty), results answer the
        // WebView file chooser; with one, they fill the upload queue. Non-OK results cancel the
        // chooser for 701 and 702 when no upload is pending, and always for the file picker.
        super.onActivityResult(requestCode, resultCode, data);
        ZLog.i("zzz" + titleName);
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == 702) {
                // 702 carries the chosen paths in "select_result": the file chooser gets only the
                // first one, while the upload queue gets them all.
                ArrayList<String> picFilePaths = data.getStringArrayListExtra("select_result");
                if(TextUtils.isEmpty(uploadImageUrl)){
                    ZLog.i("picture = " + picFilePaths.get(0));
                    handleImage(data, picFilePaths.get(0));
                }else{
                    handleImage(picFilePaths, null);
                }
            }else if (requestCode == 701) {
                // 701 uses the camera file path kept by PhotosUtil; when the path is empty,
                // nothing is sent to the chooser. For uploads, an empty path leaves the queue
                // empty and the page receives [].
                if(TextUtils.isEmpty(uploadImageUrl)){
                    if (!TextUtils.isEmpty(PhotosUtil.getInstance().getCameraPath())) {
                        handleImage(data, PhotosUtil.getInstance().getCameraPath());
                    }
                }else{
                    handleImage(new ArrayList<String>(), PhotosUtil.getInstance().getCameraPath());
                }
            }else if (requestCode == 703) {//从相册裁剪
                // 703 and 704 only start the cropper with the stored size; its result returns as
                // 705.
                PhotosUtil.getInstance().CutPicFormPictrue(getActivity(), data, uploadImageCropWidth, uploadImageCropHeight);
            }else if(requestCode == 704){//拍照裁剪
                PhotosUtil.getInstance().CutPicFormCamera(getActivity(), data, uploadImageCropWidth, uploadImageCropHeight);
            }
            else if(requestCode == 705){
                // A cropped file enters the upload queue as a single path; a missing file only
                // shows a toast.
                File file = PhotosUtil.getInstance().getCutPic();
                if (file != null) {
                    handleImage(new ArrayList<String>(), file.getAbsolutePath());
                } else {
                    showToast("图片裁剪失败");
                }
            } else if (requestCode == FILE_SELECT_CODE) {
                // No data, or no data URI, answers the chooser with null. Otherwise the whole
                // intent goes to the API 21+ callback, which parses it, and the bare URI goes to
                // older ones.
                if(data == null || data.getData() == null){
                    ToastUtil.showToastShort(getActivity(), "文件读取失败");
                    if(Build.VERSION.SDK_INT >= 21){
                        myWebChromeClient.setOnReceiveValue5(null);
                    }else{
                        myWebChromeClient.setOnReceiveValue(null);
                    }
                }else{
                    if(Build.VERSION.SDK_INT >= 21){
                        myWebChromeClient.setOnReceiveValue5(data);
                    }else{
                        myWebChromeClient.setOnReceiveValue(data.getData());
                    }
                }
            }
        }else{
            if (((requestCode == 702
                    || requestCode == 701)
                    && TextUtils.isEmpty(uploadImageUrl)) || requestCode == FILE_SELECT_CODE) {
                if(Build.VERSION.SDK_INT >= 21){
                    myWebChromeClient.setOnReceiveValue5(null);
                }else{
                    myWebChromeClient.setOnReceiveValue(null);
                }
            }
        }
    }

    private void handleImage(ArrayList<String> imagePathList, String imagePath) {
        // Starts a new upload round: both lists are recreated, a non-empty imagePath wins over the
        // list, and message 1 processes the first image.
        uploadImagePathList = new ArrayList<String>();
        uploadImageUrlList = new ArrayList<String>();
        if(TextUtils.isEmpty(imagePath)){
            uploadImagePathList.addAll(imagePathList);
        }else{
            uploadImagePathList.add(imagePath);
        }
        mHandlerNative.sendEmptyMessage(1);
    }

    /**处理图片*/
    private void handleImage(Intent data, String imagePath){
        // Passes 800, 800 to ImageUtil.getSizedBitmap, saves the bitmap as
        // upload_image_cache_small.jpg in DIR_PROJECT, recycles it, and hands that file's URI to
        // the pending chooser callback in the form the platform level expects. An empty path or
        // any exception gives a toast and a null answer.
        try{
            if(!TextUtils.isEmpty(imagePath)){
                Bitmap bm = ImageUtil.getSizedBitmap(800,
                        800, imagePath);
                String smallName = "upload_image_cache_small.jpg";
                SDCardHelper.saveBmpToSDCard(bm, 100, DIR_PROJECT, smallName);
                bm.recycle();
                Uri uri = Uri.fromFile(new File(DIR_PROJECT + File.separator
                        + smallName));
                if(data == null){
                    data = new Intent();
                }
                data.setData(uri);
                if(Build.VERSION.SDK_INT >= 21){
                    myWebChromeClient.setOnReceiveValue5(data);
                }else{
                    myWebChromeClient.setOnReceiveValue(uri);
                }
            }else{
                ToastUtil.showToastShort(getActivity(), "图片加载失败，请重试");
                if(Build.VERSION.SDK_INT >= 21){
                    myWebChromeClient.setOnReceiveValue5(null);
                }else{
                    myWebChromeClient.setOnReceiveValue(null);
                }
            }
        }catch(Exception e){
            ToastUtil.showToastShort(getActivity(), "图片加载失败，请重试");
            if(Build.VERSION.SDK_INT >= 21){
                myWebChromeClient.setOnReceiveValue5(null);
            }else{
                myWebChromeClient.setOnReceiveValue(null);
            }
            e.printStackTrace();
        }
    }

    private void removeCookie() {
        // Removes every cookie in the WebView store, not only the ones setCookie wrote, and
        // flushes the change.
        try {
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown: cookies are cleared, the page is asked for its audio markup, the WebView is
        // destroyed and the three receivers are unregistered. Each unregister has its own try
        // because unregisterReceiver throws for a receiver that was never registered:
        // wxPayCallback registers only on a WeChat payment, and wxCheckPayCallback only on
        // checkWechatPay.
        super.onDestroyView();
        removeCookie();
        // Takes the first audio element, or a new empty anchor when there is none, so innerHTML is
        // never read from null; showSource ignores the empty result of the fallback.
        WebviewInstrumentation.loadUrl(mWebView, "javascript:window.jkyjs.showSource((document.getElementsByTagName('audio')[0] || document.createElement('a')).innerHTML)");
        try{
            mWebView.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            getActivity().unregisterReceiver(wxPayCallback);
        }catch(Exception e){
        }
        try{
            getActivity().unregisterReceiver(refreshWebReceiver);
        }catch(Exception e){
        }

        try{
            getActivity().unregisterReceiver(wxCheckPayCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Reloads the page when a broadcast's "tabname" extra equals this fragment's title; registered
     * in onCreateView.
     */
    private BroadcastReceiver refreshWebReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tabname = intent.getStringExtra("tabname");
            if(tabname != null && tabname.equals(titleName)) {
                mWebView.reload();
            }
        }
    };
}
