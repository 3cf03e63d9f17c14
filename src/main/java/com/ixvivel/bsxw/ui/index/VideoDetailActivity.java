package com.ixvivel.bsxw.ui.index;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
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
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.BaseActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.CommonAdapter;
import com.ixvivel.bsxw.adapter.index.VideoRewardAdapter;
import com.ixvivel.bsxw.bean.ParamsInfo;
import com.ixvivel.bsxw.bean.advertisement.Advertisement;
import com.ixvivel.bsxw.bean.discovery.VideoInfoBean;
import com.ixvivel.bsxw.bean.discovery.VideoRecommendBean;
import com.ixvivel.bsxw.bean.discovery.VideoRewardBean;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.utils.MeasureHelper;
import com.ixvivel.bsxw.utils.ShareTools;
import com.ixvivel.bsxw.utils.ViewHolder;
import com.ixvivel.bsxw.utils.alipay.AlipayUtil;
import com.ixvivel.bsxw.utils.alipay.PayResult;
import com.ixvivel.bsxw.utils.videocache.HttpProxyCacheServer;
import com.ixvivel.bsxw.wxapi.WXPayUtil;
import com.ixvivel.bsxw.wxapi.WXUtil;
import com.ixvivel.libs.des.DesUtil;
import com.ixvivel.libs.photos.DialogForImage;
import com.ixvivel.libs.photos.PhotosUtil;
import com.ixvivel.libs.share.BaseShareTools;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.share.ShareInterface;
import com.ixvivel.libs.tools.AnimUtil;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.FileUtil;
import com.ixvivel.libs.tools.ImageBigerDialog;
import com.ixvivel.libs.tools.ImageUtil;
import com.ixvivel.libs.tools.ManifestUtil;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.libs.tools.PackageUtil;
import com.ixvivel.libs.tools.SDCardHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.Utils;
import com.ixvivel.libs.tools.VersionUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.FileCallBack;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * The activity is itself the main player's prepared, completion, error and info listener and the
 * seek bar's listener. initVideoView wires each new IjkVideoView to these methods, while the
 * advert player gets its own anonymous listeners in playAd.
 */
@Instrumented
public class VideoDetailActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener {

    /**
     * Values stored in adType. The countdown, pause, resume and dialog code compare against them
     * to tell a picture advert from a video advert.
     */
    public static final int AD_PIC = 0;
    public static final int AD_VIDEO = 1;

    private FrameLayout flLoading;
    private RelativeLayout rlVideoRecommend1;
    private RelativeLayout rlVideoRecommend2;
    private RelativeLayout rlVideoRecommend3;
    private RelativeLayout rlShareLayout;
    private FrameLayout flVideo;
    private RelativeLayout flOtherView;
    private RelativeLayout rlVideoLayout;
    /**
     * Set in onPrepared to the player that has just become ready.
     */
    private IMediaPlayer mIMediaPlayer;
    private ImageView ivBack;
    private ImageView ivShare;
    private ImageView ivFullscreen;
    private ImageView ivPlay;
    private ProgressBar pbVideoLoading;
    private SimpleDraweeView ivPlaceHolder;
    private ImageView ivDim;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private SeekBar sbVideoProgress;
    private RelativeLayout rlMediaControllerFace;
    private LinearLayout llVideoShare;
    private LinearLayout llProgressBar;
    private LinearLayout llVideoRePlay;

    private LinearLayout llVideoReward;
    private LinearLayout llVideoRecommend;
    private SimpleDraweeView sdvVideoRecommend1;
    private SimpleDraweeView sdvVideoRecommend2;
    private SimpleDraweeView sdvVideoRecommend3;
    private TextView tvVideoRecommend1;
    private TextView tvVideoRecommend2;
    private TextView tvVideoRecommend3;
    /**
     * Filled by the recommendation reply (interface 6). The three recommendation slots read
     * indexes 0 to 2 directly, and a slot is only made visible when the list has an entry for it.
     */
    private List<VideoRecommendBean> recommend;
    private VideoRewardBean mVideoRewardBean;
    /**
     * Built lazily by showVideoRewardDialog and reset to null whenever new reward data arrives, so
     * the dialog is rebuilt with the new amounts.
     */
    private Dialog videoRewardDialog;

    private WebView mWebView;
    private LinearLayout layoutError;
    private TextView tvErrorInfo;

    /**
     * When empty, no advert or recommendation request is sent and onCreate starts playback itself.
     * Clicking a recommendation or following a newvideo link replaces it.
     */
    private String id;
    private String shareId;
    private String content_type;
    private int duration;
    private String tag;
    /**
     * Raw query text that followed a show_share_btn link. It is cleared at every page start, and
     * shareVideo and the end screen build the share request from it.
     */
    private String shareInfo;
    /**
     * Set to 1 by a show_share_btn link and back to 0 at page start. resetDefaultVideoControl
     * shows the top share icon only when it is 1.
     */
    private int typeRightClicked;
    private String description;
    private String shareUrl;
    private String shareImgUrl;
    private String title;
    private String type;
    private String videoUrl;
    private String videoTitle;
    private String videoCover;
    /**
     * Aspect-ratio text of the current video. Any value other than "16:9" hides both fullscreen
     * buttons, and "1:1" or "4:5" select the matching advert picture.
     */
    private String videoResolution = "16:9";
    private String webUrl;
    private String loginShareUrl;
    /**
     * Read from the share JSON. shareSucceed treats "js" as notify the page only, "nocall" as
     * nothing further, "all" as report to the server and notify the page, and any other value as
     * report only.
     */
    private String callback_type;
    private int old_duration = 0;
    /**
     * Parsed advert from interface 4. hasAd stays true until the advert video finishes or fails,
     * and playAdOrVideo needs both set to show the advert.
     */
    private Advertisement adBean;
    private boolean hasAd;
    /**
     * Ensures wxPayCallback is registered at most once. onDestroy unregisters it inside a try
     * block because it may never have been registered.
     */
    private boolean isPayWxCallbackSet;
    /**
     * True only after the current page has finished loading. playAdOrVideo and the first playVideo
     * load wait for it, and onPageStarted clears it for every new page.
     */
    private boolean isWebViweLoad;

    /**
     * 缓冲结束的次数，用于判断网络是否不畅
     */
    private int progressBarShowTimes = 0;

    /**
     * 视频是否加载完毕，可以操作了
     */
    private boolean isVideoLoad = false;

    /**
     * 当前是否全屏
     */
    private boolean isFullScreen = false;

    /**
     * 视频是否播放完毕
     */
    private boolean isVideoCompleted = false;
    /**
     * Next video in the same category, fetched the first time fullscreen is entered. Only the
     * first entry of the returned list is kept.
     */
    private VideoInfoBean nextVideoInfo;

    /**
     * True while a share, picture-picker or review dialog is open. onPause then leaves
     * shouldPlayBackthePage false, so the dialog's own dismiss listener decides whether to resume.
     */
    private boolean isDialogShow = false;
    /**
     * While true, progressRunnable stops writing the seek bar and time labels, so the user's drag
     * is not undone every 250 ms.
     */
    private boolean isDraggingProgress = false;

    //是否需要播放下当前的页面
    private boolean shouldPlayBackthePage = false;
    //是否必须播放当前页面
    private boolean mustPlayBackthePage = false;
    private String goalUrlAfterLogin;
    /**
     * 记录当前的视频播放进度
     */
    private long videoCurrentPositon = (long) 0;
    /**
     * Duration captured by progressRunnable. playVideo uses it with videoCurrentPositon to restore
     * the seek bar after rebuilding a failed player.
     */
    private long videoTotalPosition;
    /**
     * 记录全屏是否能分享->若为false不显示分享
     */
    private boolean isFullScreenShare = false;
    /**
     * Set by onError. The next play tap then rebuilds the player and seeks back to
     * videoCurrentPositon, instead of calling start on the failed player.
     */
    private boolean isPlayerError = false;

    /**
     * Runs progressRunnable. initVideoView replaces it with a new Handler each time the player is
     * rebuilt.
     */
    private Handler handler = new Handler();
    /**
     * Runs only mediaControlRunnable, so the auto-hide can be cancelled without touching the
     * progress loop.
     */
    private Handler videoControlHandler = new Handler();

    /**
     * Records whether the main video should resume after an interruption. It counts
     * videoFirstLoading as playing, so a video that is still starting up is resumed too.
     */
    private boolean isCurrentVideoPlaying;
    /**
     * Drag limits for the video area in dispatchTouchEvent, set by initVideoHeight. The area
     * starts at SLIDE_MAX_HEIGHT.
     */
    private int SLIDE_MIN_HEIGHT;//最小高度
    private int SLIDE_MAX_HEIGHT;//最大高度
    private float rawX;//按下时记录x坐标
    private float rawY;//按下时记录y坐标


    private int adType;//广告显示类型：0，图片 1，视频
    /**
     * MD5 check endpoint supplied by nativeUploadImage. When empty, each picture skips the check
     * and is uploaded directly.
     */
    private String check_url;
    /**
     * Opaque value from the page. It is echoed back as the first argument of callbackEditText and
     * callbackUploadImage.
     */
    private String jsCallbackParams;
    /**
     * When true, the review dialog stays open after Send until a receiptEditText call with
     * is_close closes it.
     */
    private boolean jsCallbackReceipt;
    /**
     * Request code for the generic file chooser in showDiloag4SelectFile, matched again in
     * onActivityResult.
     */
    final int FILE_SELECT_CODE = 2201;
    /**
     * Scratch folder for the compressed picture handed to the web chooser and for the copy whose
     * MD5 is checked before an upload.
     */
    public final String DIR_PROJECT = Environment.getExternalStorageDirectory().toString() + "/jky/webusecamora";

    /**
     * 图片上传接口地址
     */
    private String uploadImageUrl;
    /**
     * 图片裁剪的宽
     */
    private int uploadImageCropWidth;
    /**
     * 图片裁剪的高
     */
    private int uploadImageCropHeight;

    /**
     * Local paths still to upload. The head entry is the one being checked or uploaded and is
     * removed when done; an empty list ends the batch.
     */
    private ArrayList<String> uploadImagePathList;
    /**
     * Server results in pick order, with bare strings already wrapped in quotes. They are joined
     * into a JSON array for callbackUploadImage.
     */
    private ArrayList<String> uploadImageUrlList;

    //定时isPlay判断
    final int MSG_IS_PLAYING = 100;
    /**
     * 广告播放完成
     */
    final int MSG_AD_FINISH = 200;
    /**
     * Countdown tick. It refreshes the remaining-time label once a second for either advert type.
     */
    final int MSG_AD_REMAIN_TIME = 202;
    final int MSG_AD_SHOULD_PLAY = 204;

    /**
     * Scheme prefix of the links the page uses to command the native side. onOverrideUrlLoading
     * strips it and matches the rest by prefix.
     */
    final String jkyProtocol = "jkyprotocol://";

    /********************** 视频首次播放是否成功的判断 ********************/
    private boolean videoFirstLoading;

    /**
     * Kept so that activity results and dialog cancellations can hand the picked file, or null,
     * back to the page's pending chooser callback.
     */
    private MyWebChromeClient myWebChromeClient;
    /**
     * Runs the 500 ms play-icon refresh and the advert countdown and finish, all on the main
     * thread.
     */
    private MessageHandler messageHandler = new MessageHandler();
    private SimpleDraweeView ivAdPic;

    /**
     * Trade number of the last payment started from the page. It is echoed back in wzf_success or
     * wzf_fail when the pay result broadcast arrives.
     */
    private String payOrderNo;

    /**
     * Whether playback is allowed. It is set on Wi-Fi, when the mobile-data prompt is accepted, or
     * when the play button is tapped while it is false.
     */
    private boolean isPlay;
    /**
     * Main player view, recreated by initVideoView on each fresh load and after errors. It is null
     * until the first load.
     */
    private IjkVideoView vvVideo;

    //加载广告视频
    private ViewStub vsAd;
    /**
     * Advert player from the inflated stub, reused for later adverts.
     */
    private IjkVideoView vvAdVideo;
    /**
     * Set when the advert video ends or fails. The pause, resume and dialog code touch the advert
     * player only while it is false.
     */
    private boolean isAdVideoFinished;
    private TextView tvRemainTime;
    private ImageView ivAdFullscreen;
    private boolean isAdPicFinished;
    /**
     * Seconds left on a picture advert. It is set from showDuration and decremented on each
     * countdown tick.
     */
    private long adPicTime = (long) 0;
    /**
     * Non-null once the advert stub has been inflated. A ViewStub can only be inflated once, so
     * later calls reuse these views.
     */
    private View inflateView;
    private View adView;
    /**
     * Set in onPause. The share and review dismiss listeners resume the advert only when it is
     * false.
     */
    boolean paused;
    private ImageView ivAdBack;


    /**
     * Message 1 is sent three seconds after the share reward popup appears and hides it, unless
     * the activity is finishing.
     */
    @SuppressLint("HandlerLeak")
    Handler mhandlerRedBag = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!VideoDetailActivity.this.isFinishing() && pwRedPacket != null) {
                    pwRedPacket.dismiss();
                }
            }
        }
    };
    private PopupWindow pwRedPacket;
    private View viewPopupRedPacket;
    private TextView tvRedPackePrice;


    /**
     * After the share dialog closes, restores the fullscreen UI flag and resumes what the dialog
     * paused. An unfinished advert comes first; otherwise the video restarts if no click type was
     * recorded. If a type other than img_share was recorded, resuming is left to onResume through
     * mustPlayBackthePage.
     */
    private ShareTools.DialogDismisListener dismissShareListener = new ShareTools.DialogDismisListener() {
        @SuppressLint("InlinedApi")
        @Override
        public void onDismiss() {
            VideoDetailActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ZLog.e("------onDismiss------");
            isDialogShow = false;
            if (!paused) {
                paused = false;
                if (hasAd && adType == AD_VIDEO && !isAdVideoFinished && vvAdVideo != null) {
                    vvAdVideo.start();
                    return;
                } else if (hasAd && adType == AD_PIC && !isAdPicFinished && ivAdPic != null) {
                    messageHandler.removeMessages(MSG_AD_REMAIN_TIME);
                    messageHandler.sendEmptyMessage(MSG_AD_REMAIN_TIME);
                    return;
                }
            }

            ZLog.i("onDismiss = " + ShareTools.getInstance().getClickShareType());
            // With no click type recorded, the video restarts at once if it was playing and had
            // not ended. With img_share, nothing is resumed here.
            if (TextUtils.isEmpty(ShareTools.getInstance().getClickShareType())) {
                if (!isVideoCompleted && isCurrentVideoPlaying) {
                    vvVideo.start();
                }
            } else if (!ShareTools.getInstance().getClickShareType().equals("img_share")) {
                mustPlayBackthePage = isCurrentVideoPlaying;
            }
        }
    };


    /**
     * Callbacks from the multi-image share flow. Status 1 leaves resuming to onResume via
     * mustPlayBackthePage, status 2 or 3 resumes the video now, and in onDownDialogEvent status 0
     * pauses it first.
     */
    private BaseShareTools.DuotuShreEventListener duotuShreEventListener = new BaseShareTools.DuotuShreEventListener() {
        @Override
        public void onTipDownDialogEvent(int status) {
            ZLog.i("onTipDownDialogEvent = " + status);
            if (status == 1) {
                mustPlayBackthePage = isCurrentVideoPlaying;
            } else if (status == 2 || status == 3) {
                if (!isVideoCompleted && isCurrentVideoPlaying) {
                    vvVideo.start();
                }
            }
        }

        @Override
        public void onDownDialogEvent(int status) {
            ZLog.i("onDownDialogEvent = " + status);
            if (status == 0) {
                // Records the play state before pausing. If the video was already recorded as
                // playing and has since stopped, the earlier record is kept.
                if (vvVideo != null && (!isCurrentVideoPlaying || vvVideo.isPlaying())) {
                    isCurrentVideoPlaying = vvVideo.isPlaying() || videoFirstLoading;
                    vvVideo.pause();
                }
            } else if (status == 1) {
                mustPlayBackthePage = isCurrentVideoPlaying;
            } else if (status == 2 || status == 3) {
                if (!isVideoCompleted && isCurrentVideoPlaying) {
                    vvVideo.start();
                }
            }
        }
    };

    /**
     * Called by ShareTools after a share. A success may report to the server as interface 3, and
     * that reply can show the reward popup.
     */
    ShareInterface shareInterface = new ShareInterface() {
        @Override
        public void shareSucceed() {
            showToast("分享成功");
            if ("js".equals(callback_type)) {
                // 刷新H5
                WebviewInstrumentation.loadUrl(mWebView, "javascript: share_success()");
            } else if (!"nocall".equals(callback_type)) {
                sendRequestForShareCallBack();   // 回调
                // 刷新H5
                if ("all".equals(callback_type)) {
                    WebviewInstrumentation.loadUrl(mWebView, "javascript: share_success()");
                }
            }
        }

        @Override
        public void shareErr() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_video_detail_layout);
        // Lifts StrictMode's checks for this thread. The image compression, file writes and MD5 in
        // the upload path run on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        setViews();
        // Without a network the error panel is shown at once, but the page load below is still
        // attempted.
        if (!NetworkUtil.isAvailable(getApplicationContext())) {
            layoutError.setVisibility(View.VISIBLE);
            pbVideoLoading.setVisibility(View.GONE);
        }

        // Without an id no advert request is sent, so no reply would ever call startPlay; it has
        // to be called here.
        if (TextUtils.isEmpty(id)) {// 有ID时等广告请求返回后再播放
            startPlay();
        }
        // Playback itself waits for onPageFinished, which sets isWebViweLoad and calls
        // playAdOrVideo.
        WebviewInstrumentation.loadUrl(mWebView, webUrl);

    }

    @Override
    protected void initVariable() {
        // Reads the launch extras. The advert and recommendation requests started below report
        // back through handleJson, and its advert branch calls startPlay.
        Intent it = getIntent();
        videoUrl = it.getStringExtra("video_url");
        webUrl = it.getStringExtra("web_url");
        videoCover = it.getStringExtra("video_cover");
        id = it.getStringExtra("id");
        duration = it.getIntExtra("duration", 0);
        tag = it.getStringExtra("tag");
        type = it.getStringExtra("type");
        videoTitle = it.getStringExtra("title");
        // The resolution extra only replaces the "16:9" default when present.
        if (it.getStringExtra("resolution") != null)
            videoResolution = it.getStringExtra("resolution");
        sendRequest4Advertisement();
        sendRequest4Recommend();
    }

    @Override
    protected void setTitleViews() {
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * Asks before streaming on mobile data. Cancel only closes the dialog and leaves isPlay false,
     * so playAdOrVideo shows the poster with a play button instead of starting.
     */
    private void startPlay() {
        if (NetworkUtil.isWifiConnected(getApplicationContext())) {
            isPlay = true;
            playAdOrVideo();
        } else {
            isPlay = false;
            DialogUtil.showDialog(this, "您当前正在使用移动网络，播放视频将消耗流量", "播放", "取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_prompt_btn_ok) {
                        isPlay = true;
                        playAdOrVideo();
                    }
                }
            });
        }
    }

    /**
     * Playback needs both consent (isPlay) and a finished page (isWebViweLoad). This is called
     * from startPlay and from onPageFinished, so whichever happens last actually starts the advert
     * or the video.
     */
    private void playAdOrVideo() {
        if (!isPlay) {
            pbVideoLoading.setVisibility(View.GONE);
            llProgressBar.setVisibility(View.GONE);
            ivPlaceHolder.setVisibility(View.VISIBLE);
            ivDim.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.VISIBLE);
            rlMediaControllerFace.setVisibility(View.VISIBLE);
        } else {
            if (isWebViweLoad) {
                initVideoHeight();
                pbVideoLoading.setVisibility(View.GONE);

                // The advert comes first. The main video starts from MSG_AD_FINISH when the advert
                // ends.
                if (hasAd && adBean != null) {
                    initAdView();
                    if ("img".equals(adBean.getShowType())) {
                        adType = AD_PIC;
                        // showDuration is a whole number of seconds; "5", for example, gives a
                        // five-tick countdown. A non-numeric value makes parseInt throw here.
                        adPicTime = Integer.parseInt(adBean.getShowDuration());
                        playAd(adType, adBean);
                    } else if ("video".equals(adBean.getShowType())) {
                        adType = AD_VIDEO;
                        playAd(adType, adBean);
                    }
                } else {
                    ZLog.e(videoUrl);
                    // Marks the video as playing before it has started, so a dialog opened during
                    // start-up resumes it.
                    isCurrentVideoPlaying = true;
                    playVideo(videoUrl);
                }
            }
        }
    }

    /**
     * 播放广告
     *
     * @param fblAdType
     * @param ad
     */
    private void playAd(int fblAdType, final Advertisement ad) {
        // Hides the poster and controls, shows the advert layer and stops any main player so only
        // one plays. It then starts either the cached advert video or the picture, plus the
        // once-a-second countdown; tapping the advert opens its link.
        ZLog.e("YES play AD - adType :" + fblAdType + " adUrl : " + ad.getImgUrl() + " extUrl : " + ad.getLinkUrl());
        ivDim.setVisibility(View.GONE);
        ivPlaceHolder.setVisibility(View.GONE);
        rlMediaControllerFace.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
        if (!"16:9".equals(videoResolution)) {
            ivAdFullscreen.setVisibility(View.GONE);
        } else {
            ivAdFullscreen.setVisibility(View.VISIBLE);
        }

        // Releases the main player so its audio and surface do not compete with the advert.
        if (vvVideo != null) {
            vvVideo.setRender(0);
            vvVideo.pause();
            vvVideo.release(true);
        }

        if (fblAdType == AD_VIDEO) {
            ivAdPic.setVisibility(View.GONE);
            vvAdVideo.setVisibility(View.VISIBLE);
            isAdVideoFinished = false;
            //使用代理
            HttpProxyCacheServer proxy = getProxy();
            String proxyUrl = proxy.getProxyUrl(ad.getVideoUrl());
            vvAdVideo.toggleRender();
            //播放视频
            vvAdVideo.setVideoPath(proxyUrl);
            //开始播放
            vvAdVideo.start();
            // Completion and error end the advert the same way. They mark it finished, clear hasAd
            // so the resume and dialog code stop treating it as active, and post MSG_AD_FINISH,
            // which reports the view and starts the main video.
            vvAdVideo.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    vvAdVideo.setRender(0);
                    isAdVideoFinished = true;

                    messageHandler.sendEmptyMessage(MSG_AD_FINISH);
                    hasAd = false;
                }
            });
            vvAdVideo.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    vvAdVideo.setRender(0);
                    isAdVideoFinished = true;
                    messageHandler.sendEmptyMessage(MSG_AD_FINISH);
                    hasAd = false;
                    // Returning true tells the player that the error has been handled here.
                    return true;
                }
            });

        } else if (fblAdType == AD_PIC) {
            vvAdVideo.setVisibility(View.GONE);
            isAdPicFinished = false;

            // Picks the picture matching the video's shape. For example, "4:5" uses getImgRes4x5,
            // while "16:9" or any other value uses getImgUrl.
            String picUrl;
            if ("1:1".equals(videoResolution)) {
                picUrl = ad.getImgRes1x1();
            } else if ("4:5".equals(videoResolution)) {
                picUrl = ad.getImgRes4x5();
            } else {
                picUrl = ad.getImgUrl();
            }

            ZLog.e("AD_PIC", picUrl);
            // A null URL becomes an empty Uri, so Uri.parse is never given null.
            ivAdPic.setImageURI(Uri.parse(picUrl == null ? "" : picUrl));
            ivAdPic.setVisibility(View.VISIBLE);
        }
        // The first tick runs immediately. For a video advert it shows the time remaining in the
        // player; for a picture it starts counting adPicTime down.
        messageHandler.sendEmptyMessage(MSG_AD_REMAIN_TIME);
        adView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ActivityJump.toAppWebActivity(VideoDetailActivity.this, ad.getLinkUrl(), "推广链接");
            }
        });
    }

    private HttpProxyCacheServer getProxy() {
        return BSXWApplication.getProxy(this);
    }

    @Override
    protected void setViews() {

        // Looks up the end-screen and recommendation views. Each clickable view is routed through
        // click() to doClickAction.
        llVideoReward = (LinearLayout) find(R.id.act_video_detail_ll_video_reward);
        llVideoRePlay = (LinearLayout) find(R.id.act_video_detail_ll_video_replay);
        llVideoShare = (LinearLayout) find(R.id.act_video_detail_ll_video_share);
        llVideoRecommend = (LinearLayout) find(R.id.act_video_detail_ll_recommend);
        rlVideoRecommend1 = (RelativeLayout) find(R.id.act_video_detail_rl_recommend1);
        rlVideoRecommend2 = (RelativeLayout) find(R.id.act_video_detail_rl_recommend2);
        rlVideoRecommend3 = (RelativeLayout) find(R.id.act_video_detail_rl_recommend3);
        tvVideoRecommend1 = (TextView) find(R.id.act_video_detail_tv_recommend1);
        tvVideoRecommend2 = (TextView) find(R.id.act_video_detail_tv_recommend2);
        tvVideoRecommend3 = (TextView) find(R.id.act_video_detail_tv_recommend3);
        sdvVideoRecommend1 = (SimpleDraweeView) find(R.id.act_video_detail_iv_recommend1);
        sdvVideoRecommend2 = (SimpleDraweeView) find(R.id.act_video_detail_iv_recommend2);
        sdvVideoRecommend3 = (SimpleDraweeView) find(R.id.act_video_detail_iv_recommend3);
        click(llVideoReward);
        click(llVideoRePlay);
        click(llVideoShare);
        click(rlVideoRecommend1);
        click(rlVideoRecommend2);
        click(rlVideoRecommend3);

        flLoading = (FrameLayout) find(R.id.act_video_detail_fl_loading);
        flVideo = (FrameLayout) find(R.id.act_video_detail_fl_video);
        ivBack = (ImageView) find(R.id.act_video_detail_iv_back);
        ivShare = (ImageView) find(R.id.act_video_detail_iv_share);
        ivFullscreen = (ImageView) find(R.id.act_video_detail_iv_fullscreen);
        ivPlay = (ImageView) find(R.id.act_video_detail_iv_play);
        ivPlaceHolder = (SimpleDraweeView) find(R.id.act_video_detail_iv_placeholder);
        ivDim = (ImageView) find(R.id.act_video_detail_iv_dim);
        tvStartTime = (TextView) find(R.id.act_video_detail_tv_start_time);
        tvEndTime = (TextView) find(R.id.act_video_detail_tv_end_time);
        sbVideoProgress = (SeekBar) find(R.id.act_video_detail_sb_progress);
        rlMediaControllerFace = (RelativeLayout) find(R.id.act_video_detail_rl_media_controller);
        llProgressBar = (LinearLayout) find(R.id.act_video_detail_ll_progressbar);

        rlVideoLayout = (RelativeLayout) find(R.id.act_video_detail_rl_video);
        flOtherView = (RelativeLayout) find(R.id.act_video_detail_fl_otherview);
        rlShareLayout = (RelativeLayout) find(R.id.act_video_detial_rl_share);

        pbVideoLoading = (ProgressBar) find(R.id.act_video_detail_pb_loading);
        // Stays disabled until initVideoView creates a player for it to seek.
        sbVideoProgress.setEnabled(false);
        sbVideoProgress.setOnSeekBarChangeListener(this);
        click(ivBack);
        click(ivPlay);
        click(ivFullscreen);
        click(ivShare);
        // Type "-5" pages get no fullscreen or share button. The same value also lets playVideo
        // skip its network check and lets back close a fullscreen page directly.
        if ("-5".equals(type)) {
            ivFullscreen.setVisibility(View.GONE);
            ivShare.setVisibility(View.GONE);

        }

        // Auto-hide for the controls, posted three seconds after most interactions. In portrait it
        // hides the progress bar and play button but keeps the controller bar; in landscape it
        // hides the whole controller.
        mediaControlRunnable = new Runnable() {
            @Override
            public void run() {
                ivDim.setVisibility(View.GONE);
                if (!isScreenChange()) {
                    llProgressBar.setVisibility(View.GONE);
                    ivPlay.setVisibility(View.GONE);
                    rlMediaControllerFace.setVisibility(View.VISIBLE);

                } else {
                    rlMediaControllerFace.setVisibility(View.GONE);

                }
            }
        };

        /**
         * 视频其他控件相关
         */
        progressRunnable = new Runnable() {
            @Override
            public void run() {

                // Polls the player every 250 ms once onPrepared starts it. It keeps the play
                // button hidden while buffering, shows the poster only after completion, and
                // mirrors position and buffering into the seek bar.
                if (pbVideoLoading.getVisibility() == View.VISIBLE) {
                    ivPlay.setVisibility(View.GONE);
                }

                // Any tick with the player playing clears a stale completed flag.
                if (vvVideo.isPlaying()) {
                    isVideoCompleted = false;
                }

                if (isVideoCompleted) {
                    ivPlaceHolder.setVisibility(View.VISIBLE);
                } else {
                    ivPlaceHolder.setVisibility(View.GONE);
                }

                // Saved on every tick so that onPause and error recovery can seek back.
                videoCurrentPositon = vvVideo.getCurrentPosition();
                videoTotalPosition = vvVideo.getDuration();

                if (!isDraggingProgress) {
                    // Progress is a 0 to 100 percentage: 30000 ms of 120000 ms gives 25. While the
                    // duration is still 0, the division gives NaN and the int cast yields 0.
                    int progress = (int) (((float) vvVideo.getCurrentPosition() / (float) vvVideo.getDuration()) * 100);
                    sbVideoProgress.setProgress(progress);
                    sbVideoProgress.setMax(100);
                    ivBack.setImageResource(R.drawable.ic_index_video_back);

                    // At or past the end, the start label shows the full duration and the end
                    // label keeps its last value.
                    if (vvVideo.getCurrentPosition() >= vvVideo.getDuration()) {
                        tvStartTime.setText(stringForTime(vvVideo.getDuration()));
                    } else {
                        tvStartTime.setText(stringForTime(vvVideo.getCurrentPosition()));
                        tvEndTime.setText(stringForTime(vvVideo.getDuration()));
                    }
                    // The buffer percentage already uses the same 0 to 100 scale as the progress.
                    int percent = vvVideo.getBufferPercentage();
                    sbVideoProgress.setSecondaryProgress(percent);
                }
                // Reschedules itself. onError, onCompletion, back and onDestroy remove it.
                handler.postDelayed(this, 250);

            }
        };

        mWebView = (WebView) find(R.id.activity_main_webview);

        layoutError = (LinearLayout) find(R.id.act_webview_error);
        tvErrorInfo = (TextView) find(R.id.act_webview_errorinfo);
        click(R.id.act_webview_error_btn);

        webviewSetting();

        if (!TextUtils.isEmpty(videoCover))
            fBitmap.display(ivPlaceHolder, videoCover);

        // First sizing uses the resolution from the intent. playAdOrVideo sizes the area again, in
        // case a newvideo link changed the resolution.
        initVideoHeight();

        resetView();
    }

    /**
     * 计算出来的位置，y坐标包括了状态栏的高度
     *
     * @param view
     * @return
     */
    private RectF calcViewScreenLocation(View view) {
        // Builds the view's bounds in screen pixels, so dispatchTouchEvent can test raw touch
        // coordinates against the video area.
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }


    /**
     * 初始化播放视频界面尺寸
     */
    private void initVideoHeight() {
        // The lower limit is a fixed normal height and the upper limit comes from the video's
        // ratio. The area is set to the upper limit.
        SLIDE_MIN_HEIGHT = MeasureHelper.getNormalHeight(this);
        SLIDE_MAX_HEIGHT = MeasureHelper.getHeightByRatio(this, videoResolution);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(rlVideoLayout.getLayoutParams().width, SLIDE_MAX_HEIGHT);
        rlVideoLayout.setLayoutParams(param);
        if (!"16:9".equals(videoResolution)) {
            ivFullscreen.setVisibility(View.GONE);
        } else {
            ivFullscreen.setVisibility(View.VISIBLE);
        }
    }

    private void initAdView() {
        // After the first inflate the stub is no longer in the hierarchy and this lookup finds
        // nothing. vsAd is only used while inflateView is still null.
        vsAd = (ViewStub) find(R.id.act_video_detail_stub_ad);

        if (inflateView == null) {
            inflateView = vsAd.inflate();
            vvAdVideo = (IjkVideoView) inflateView.findViewById(R.id.ad_ijv_video);
            vvAdVideo.setMediaBufferingIndicator(pbVideoLoading);
            vvAdVideo.setRender(2);
            ivAdPic = (SimpleDraweeView) inflateView.findViewById(R.id.ad_iv_pic);
            tvRemainTime = (TextView) inflateView.findViewById(R.id.ad_tv_remain_time);
            ivAdFullscreen = (ImageView) inflateView.findViewById(R.id.ad_iv_to_fullscreen);
            ivAdBack = (ImageView) inflateView.findViewById(R.id.ad_iv_back);

            adView = findViewById(R.id.ad_view);
        }
        // Registered on each call; both buttons end up in doClickAction.
        click(ivAdFullscreen);
        click(ivAdBack);
    }

    /**
     * 释放旧的播放器并重新创建
     */
    private void initVideoView() {
        // Removing all views drops the old player surface before the replacement is added.
        flVideo.removeAllViews();
        if (vvVideo != null) {
            vvVideo.release(true);
            vvVideo = null;
        }
        vvVideo = new IjkVideoView(this);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        vvVideo.setLayoutParams(videoParams);

        flVideo.addView(vvVideo);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(vvVideo);

        flVideo.setOnTouchListener(videoViewTouchListener);

        // The progress loop runs on this new Handler, since onPrepared posts progressRunnable to
        // it.
        handler = new Handler();
        vvVideo.setOnPreparedListener(this);
        vvVideo.setOnCompletionListener(this);
        vvVideo.setOnErrorListener(this);
        vvVideo.setMediaBufferingIndicator(pbVideoLoading);
        vvVideo.setRender(2);

        vvVideo.setOnInfoListener(this);
        // Removing before sending keeps a single 500 ms play-icon loop, even when the player is
        // rebuilt several times.
        messageHandler.removeMessages(MSG_IS_PLAYING);
        messageHandler.sendEmptyMessage(MSG_IS_PLAYING);
        sbVideoProgress.setEnabled(true);

    }


    /**
     * 发送查询广告请求
     */
    private void sendRequest4Advertisement() {
        // Requires a known id and allows one request in flight. The reply comes as interface 4,
        // and its success, 400 and network-error paths all end in startPlay.
        if (!isRequesting[4] && !TextUtils.isEmpty(id)) {
            isRequesting[4] = true;
            RequestParams params = new RequestParams();
            params.put("id", id);
            params = OkHttpUtils.customSignRequestParamsBSXW(params);
            OkHttpUtils.postCustomFixedParams(app.urls.getAdInfo(), params, 4, VideoDetailActivity.this);
        }
    }

    /**
     * Reports the advert as seen after MSG_AD_FINISH, as interface 5.
     */
    private void sendRequest4AdRead() {
        if (!isRequesting[5] && !TextUtils.isEmpty(id)) {
            isRequesting[5] = true;
            RequestParams params = new RequestParams();
            params.put("ad_id", adBean.getId());
            params.put("art_id", id);
            // play_time comes from showDuration for a picture; for a video it is the seconds part
            // of its duration, so 15000 ms and 75000 ms both give "15". A value of "0" is left
            // out.
            String playTime = "0";
            if (adType == AD_PIC) {
                playTime = adBean.getShowDuration();
            }
            if (adType == AD_VIDEO) {
                playTime = adStringForTime(vvAdVideo.getDuration());
            }
            if (!"0".equals(playTime)) {
                params.put("play_time", playTime);
            }

            if (app.isLogin) {
                params.put("uid", app.userInfo.getUid());
            }
            params.put("uuid", app.uuid);
            params = OkHttpUtils.customSignRequestParamsBSXW(params);
            ZLog.e("param is read ? " + params);
            OkHttpUtils.postCustomFixedParams(app.urls.getAdRead(), params, 5, VideoDetailActivity.this);
        }
    }

    // 发送H5交互上传图片的MD5验证请求
    private void sendRequest4MD5Image(String filePath) {
        // First step for each picture of a native upload batch. It compresses the picture to at
        // most 800 by 800, writes it to a fixed cache file and asks check_url whether the server
        // already has a file with that MD5; the reply comes as interface 1.
        ZLog.i("upload img md5 path = " + filePath);
        if (isRequesting[1])
            return;
        // 含图片的网络请求
        InputStream is = ImageUtil.BitmapToStream(800, 800, filePath);
        // A picture that cannot be decoded is dropped from the batch and the next one starts, so
        // one bad file does not stop the rest.
        if (is == null) {
            ToastUtil.showToastShort(this, "图片可能过大或已经损坏");
            uploadImagePathList.remove(0);
            mHandlerNative.sendEmptyMessage(1);
        } else {
            isRequesting[1] = true;
            showLoading();
            // The file name is always the same, so each check overwrites the previous compressed
            // copy.
            File img = FileUtil.Stream2File(is, DIR_PROJECT + "/upload_cache_image.jpg");
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String md5 = FileUtils.calculateMD5(img);

            RequestParams params = new RequestParams();
            params.put("file_sign", md5);
            params = OkHttpUtils.customSignRequestParamsXHT(params);
            OkHttpUtils.postCustomFixedParams(check_url, params, 1, VideoDetailActivity.this);
        }
    }

    // 发送H5交互上传图片的请求
    private void sendRequest4UploadImage(String filePath) {
        // Uploads one picture whose path the caller has already removed from the batch. The
        // interface 2 reply adds the returned value and continues the batch with message 1.
        if (isRequesting[2])
            return;
        // 含图片的网络请求
        InputStream is = ImageUtil.BitmapToStream(800, 800, filePath);
        // An unreadable picture is skipped and the batch goes on with the next one.
        if (is == null) {
            ToastUtil.showToastShort(this, "图片可能过大或已经损坏");
            mHandlerNative.sendEmptyMessage(1);
        } else {
            isRequesting[2] = true;
            showLoading();
            RequestParams params = new RequestParams();
            params = OkHttpUtils.customSignRequestParamsXHT(params);
            // The compressed copy takes the original file name; for example, ".../IMG_1.jpg" is
            // written as app.DIR_PROJECT + "IMG_1.jpg".
            params.put("img", FileUtil.Stream2File(is, app.DIR_PROJECT + filePath.substring(filePath.lastIndexOf("/") + 1)));
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpUtils.postCustomFixedParams(uploadImageUrl, params, 2, VideoDetailActivity.this);
        }
    }

    /**
     * 查询推荐视频
     */
    private void sendRequest4Recommend() {
        // Recommendations need an id. The GET reply arrives as interface 6.
        if (TextUtils.isEmpty(id))
            return;
        if (isRequesting[6])
            return;
        isRequesting[6] = true;
        RequestParams params = new RequestParams();
        params.put("id", id);
        params = OkHttpUtils.customSignRequestParamsBSXW(params);
        OkHttpUtils.getCustomFixedParams(app.urls.getVideoRecommend(), params, 6, VideoDetailActivity.this);
    }

    /**
     * 发起打赏请求
     *
     * @param price 打赏金额
     */
    private void sendRequest4RewardAdd(float price) {
        if (isRequesting[7])
            return;
        showLoading();
        isRequesting[7] = true;
        // Creates a reward order for the amount picked in the reward grid. The reply (interface 7)
        // carries pay_type and payment data, which handleJson hands to the matching payment
        // helper.
        RequestParams params = new RequestParams();
        params.put("vid", id);
        // Token is "bsxw_" followed by the user id, the same form the uc_userinfo cookie uses.
        params.put("token", "bsxw_" + app.userInfo.getXn().getUid());
        params.put("amount", String.valueOf(price));
        params.put("os", "2");
        params.put("pay_type", "1");

        params = OkHttpUtils.customSignRequestParamsBSXW(params);
        OkHttpUtils.getCustomFixedParams(app.urls.getRewardAdd(), params, 7, VideoDetailActivity.this);
    }

    @Override
    public void onSuccess(String json, String url, boolean isCache, int whichInterface) {
        // The upload check (1) and the upload (2) are decoded here, so their non-200 codes can
        // drive the batch. Every other interface goes to the base class.
        if (whichInterface == 1 || whichInterface == 2) {
            // Cleared before parsing, so the handlers below can send the next picture's request.
            isRequesting[whichInterface] = false;
            ZLog.i("http", url);
            ZLog.jsonI("http", json);

            JsonBase jsonBase;
            try {
                jsonBase = JSONObject.parseObject(json, JsonBase.class);
            } catch (Exception e) {
                handleBaseJsonException();
                return;
            }

            if (jsonBase == null) {
                handleBaseJsonException();
            } else {
                switch (jsonBase.getCode()) {
                    case 200:
                        handleJson(jsonBase.getData(), whichInterface);
                        break;
                    case 400:
                        handleResult400(jsonBase.getMsg(), whichInterface);
                        break;
                    // Codes 5000 and 5001 replace the page content with the server's message.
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
        } else {
            super.onSuccess(json, url, isCache, whichInterface);
        }
    }

    /**
     * Reports a finished share to the server as interface 3. The reply can carry a reward amount,
     * which handleJson shows in the reward popup.
     */
    private void sendRequestForShareCallBack() {
        if (!isRequesting[3]) {   // 渠道点击回调
            isRequesting[3] = true;
            RequestParams params = new RequestParams();
            if (!TextUtils.isEmpty(shareId))
                params.put("id", shareId);    // 只要存在就添加
            if (!TextUtils.isEmpty(content_type))
                params.put("content_type", content_type);    // 当存在内容类型时添加
            // Any failure while reading the user id only leaves uid out; the callback is still
            // sent.
            try {
                if (app.isLogin) {
                    params.put("uid", app.userInfo.getXn().getUid());
                }
            } catch (Exception e) {
            }
            // Channel the user picked in the share dialog, as recorded by ShareTools.
            params.put("type", ShareTools.getInstance().getClickShareType());
            params = OkHttpUtils.customSignRequestParamsBSXW(params);
            OkHttpUtils.postCustomFixedParams(app.urls.getIndexArticleShareCallBackUrl(), params, 3, VideoDetailActivity.this);
        }
    }

    /**
     * 查询下一个视频详情
     */
    private void sendRequest4NextVideoInfo() {
        if (isRequesting[0])
            return;
        // Needs both id and the category type. The reply, interface 0, sets nextVideoInfo.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type))
            return;
        isRequesting[0] = true;
        RequestParams params = new RequestParams();
        showLoading();
        ZLog.i("type = " + type);
        params.put("cid", type);
        params.put("id", id);
        if (app.isLogin) {
            params.put("uid", app.userInfo.getUid());
        }
        params = OkHttpUtils.customSignRequestParamsBSXW(params);
        OkHttpUtils.postCustomFixedParams(app.urls.getNextVideoDetailUrl(), params, 0, VideoDetailActivity.this);
    }

    /**
     * 响应所有的viewclick事件
     *
     * @param viewId
     */
    @Override
    protected void doClickAction(int viewId) {
        super.doClickAction(viewId);
        switch (viewId) {
            case R.id.act_video_detail_ll_video_reward:
                // Fullscreen is left first, so the bottom reward dialog appears in portrait.
                if (isFullScreen) {
                    changeFullscreen();
                }
                showVideoRewardDialog();
                break;
            case R.id.act_video_detail_ll_video_replay:
                // onCompletion has cleared isVideoLoad, so this loads the video again from the
                // start.
                playVideo(videoUrl);
                break;
            case R.id.act_video_detail_ll_video_share:
                shareVideo();
                break;
            case R.id.act_video_detail_rl_recommend1:
                // Slots are only visible for entries that exist, so the index is present when a
                // slot is clicked.
                clickRecommend(recommend.get(0));
                break;
            case R.id.act_video_detail_rl_recommend2:
                clickRecommend(recommend.get(1));
                break;
            case R.id.act_video_detail_rl_recommend3:
                clickRecommend(recommend.get(2));
                break;
            case R.id.act_video_detail_iv_back:
                doBackAction();
                break;
            case R.id.act_video_detail_iv_share:
                shareVideo();
                break;
            case R.id.act_video_detail_iv_play:
                // Once playback is allowed, the centre button toggles play and pause. Before that,
                // it grants permission and starts the advert or video, as the mobile-data prompt
                // would.
                if (isPlay) {
                    playVideo(videoUrl);
                } else {
                    isPlay = true;
                    playAdOrVideo();
                }
                break;
            case R.id.act_video_detail_iv_fullscreen:
                changeFullscreen();
                // The next video is fetched once, on the first switch to fullscreen.
                if (nextVideoInfo == null) {
                    sendRequest4NextVideoInfo();
                }
                break;
            case R.id.act_webview_error_btn:
                // If the page never got a URL, it is loaded again from webUrl, but only when a
                // network is available; otherwise the current page is reloaded.
                if (TextUtils.isEmpty(mWebView.getUrl())) {
                    if (NetworkUtil.isAvailable(getApplicationContext())) {
                        WebviewInstrumentation.loadUrl(mWebView, webUrl);
                    }
                } else {
                    mWebView.reload();
                }
                break;
            case R.id.dialog_web_review_tv_cancel:
                dialogAddReview.dismiss();
                break;
            case R.id.dialog_web_review_tv_send:
                String content = etAddReview.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToastShort(this, "请输入内容");
                    break;
                }
                // Marks the close as a send, so the dismiss listener does not report a cancel.
                dialogBtnClicked = true;
                // In receipt mode the dialog stays open until the page answers through
                // receiptEditText.
                if (!jsCallbackReceipt) {
                    dialogAddReview.dismiss();
                }
                // The text is placed as-is into a JSON string; for example, hi becomes
                // {"is_send":true, "text":"hi"}, and it is passed with jsCallbackParams to
                // callbackEditText.
                content = "{\"is_send\":true, \"text\":\"" + content + "\"}";

                WebviewInstrumentation.loadUrl(mWebView, "javascript: callbackEditText('" + jsCallbackParams + "', '" + content + "')");
                break;
            case R.id.ad_iv_back:
                doBackAction();
                break;
            case R.id.ad_iv_to_fullscreen:
                changeFullscreen();
                break;
            default:
                break;
        }
    }

    /**
     * 点击推荐视频
     *
     * @param bean
     */
    private void clickRecommend(VideoRecommendBean bean) {
        if (isFullScreen) {
            changeFullscreen();
        }
        id = bean.getId();
        videoTitle = bean.getTitle();
        duration = bean.getVideo_duration();
        videoCover = bean.getVideo_cover();
        webUrl = bean.getLink_url();
        onOverrideUrlLoading(mWebView, webUrl);
    }

    /**
     * 视频分享
     */
    private void shareVideo() {
        // Shares from the native buttons by replaying the share data the page supplied.
        isFullScreenShare = false;
        // 需判断是否登录
        boolean needLogin = app.commonSettingBean.isVideo_share_need_login();
        // The setting is only a fallback. When shareInfo decodes to JSON its check_login decides,
        // and a missing key counts as false; if shareInfo is null or not JSON, the setting stands.
        try {
            ZLog.i("shareInfo:" + shareInfo);
            String shareInfoTemp = URLDecoder.decode(shareInfo, "utf-8");
            ZLog.i("info:" + shareInfoTemp);
            org.json.JSONObject json = new org.json.JSONObject(shareInfoTemp);
            needLogin = json.optBoolean("check_login");
        } catch (Exception e) {
            ZLog.i("exception+" + e.getMessage());
            e.printStackTrace();
        }
        if (needLogin && !app.isLogin) {
            DialogUtil.showDialog(VideoDetailActivity.this, "登录后才可分享哦", "登录", "取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getId();
                }
            }, true);
        } else {
            String url = jkyProtocol + "share?" + shareInfo;
            onOverrideUrlLoading(mWebView, url);

        }
    }

    /**
     * 播放视频：视频已加载时切换播放/暂停，否则加载并播放
     *
     * @param videoUrl 视频地址
     */
    private void playVideo(final String videoUrl) {
        // Loaded means a player already exists for this video. A tap then pauses, resumes, or
        // rebuilds the player after an error.
        if (isVideoLoad) {//视频加载完毕

            if (vvVideo.isPlaying()) {
                ivPlay.setImageResource(R.drawable.ic_index_video_play);
                ivDim.setVisibility(View.VISIBLE);
                vvVideo.pause();
                ivPlay.setVisibility(View.VISIBLE);
                rlMediaControllerFace.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                if (isPlayerError) {
                    // Type "-5" skips the connectivity check.
                    if (NetworkUtil.isConnected(getApplicationContext()) || "-5".equals(type)) {

                        initVideoView();
                        ivPlaceHolder.setVisibility(View.GONE);
                        rlShareLayout.setVisibility(View.GONE);
                        pbVideoLoading.setVisibility(View.VISIBLE);
                        // Restores the bar before the rebuilt player reports; for example, 45000
                        // of 180000 ms shows 25.
                        int progress = (int) (((float) videoCurrentPositon / (float) videoTotalPosition) * 100);
                        sbVideoProgress.setProgress(progress);
                        sbVideoProgress.setMax(100);
                        vvVideo.setVideoPath(videoUrl);
                        // Seeks back to the position progressRunnable last saw.
                        vvVideo.seekTo((int) videoCurrentPositon);
                        vvVideo.start();
                        isPlayerError = false;
                    } else {
                        pbVideoLoading.setVisibility(View.GONE);
                        showToastIcon("请检查网络设置");
                        return;
                    }
                } else {
                    ivPlay.setImageResource(R.drawable.ic_index_video_pause);
                    vvVideo.start();
                    ivDim.setVisibility(View.GONE);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            ivPlaceHolder.setVisibility(View.GONE);
            rlShareLayout.setVisibility(View.GONE);

            videoControlHandler.removeCallbacks(mediaControlRunnable);
            videoControlHandler.postDelayed(mediaControlRunnable, 3 * 1000);

        } else {//视频没有加载
            // Nothing happens until the page has finished loading; onPageFinished comes back here
            // through playAdOrVideo.
            if (isWebViweLoad) {
                if (NetworkUtil.isConnected(getApplicationContext()) || "-5".equals(type)) {
                    initVideoView();
                    ivPlaceHolder.setVisibility(View.GONE);
                    rlShareLayout.setVisibility(View.GONE);
                    pbVideoLoading.setVisibility(View.VISIBLE);
                    // Stays true until onPrepared, so dialogs opened during start-up treat the
                    // video as playing.
                    videoFirstLoading = true;
                    vvVideo.setRender(2);
                    vvVideo.setVideoPath(videoUrl);
                    vvVideo.start();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    resetDefaultVideoControl();
                    ivPlay.setImageResource(R.drawable.ic_index_video_pause);
                    // Set before the player is prepared, so a second tap takes the loaded path and
                    // toggles instead of creating another player.
                    isVideoLoad = true;
                    isVideoCompleted = false;
                    videoControlHandler.removeCallbacks(mediaControlRunnable);
                    // Posted at once, so the controls settle into their hidden state as soon as
                    // playback starts.
                    videoControlHandler.post(mediaControlRunnable);
                } else {
                    pbVideoLoading.setVisibility(View.GONE);
                    showToastIcon("请检查网络设置");

                }
            }

        }
    }


    @Override
    protected void handleJson(String json, int whichInterface) {
        super.handleJson(json, whichInterface);
        // Only the first list entry is kept. An empty list clears nextVideoInfo, and a parse error
        // leaves it unchanged.
        if (whichInterface == 0) {
            try {
                org.json.JSONObject jo = new org.json.JSONObject(json);
                JSONArray ja = jo.optJSONArray("list");
                if (ja != null && ja.length() > 0) {
                    nextVideoInfo = JSONObject.parseObject(ja.getString(0), VideoInfoBean.class);
                } else {
                    nextVideoInfo = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (whichInterface == 1) {
            // Empty data means the server does not have the file, so message 2 uploads it.
            // Otherwise the returned value is reused as this picture's result, and the next
            // picture is checked.
            if (TextUtils.isEmpty(json)) {
                mHandlerNative.sendEmptyMessage(2);
            } else {
                // A bare string is quoted so it joins the JSON array as a string; for example,
                // a.jpg becomes "a.jpg". Objects and arrays are added unchanged.
                if (!json.startsWith("{") && !json.startsWith("[")) {
                    uploadImageUrlList.add("\"" + json + "\"");
                } else {
                    uploadImageUrlList.add(json);
                }
                uploadImagePathList.remove(0);
                mHandlerNative.sendEmptyMessage(1);
            }
        } else if (whichInterface == 2) {
            if (!json.startsWith("{") && !json.startsWith("[")) {
                uploadImageUrlList.add("\"" + json + "\"");
            } else {
                uploadImageUrlList.add(json);
            }
            // Continues with the next picture's check.
            mHandlerNative.sendEmptyMessage(1);
        } else if (whichInterface == 3) {    // 渠道分享回调
            float ret;
            try {
                // ret is the reward amount; for example, "0.5" shows +0.5. Zero or an unparsable
                // reply shows nothing.
                String result = JSONObject.parseObject(json).getString("ret");
                ret = Utils.string2float(result);
                if (ret == 0) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            showPopupWindowForRedPacket(String.valueOf(ret));
        } else if (whichInterface == 4) {
            ZLog.e("AD " + " " + json);
            try {
                // A parse failure counts as no advert. Either way, playback starts now that the
                // advert question is settled.
                adBean = JSONObject.parseObject(json, Advertisement.class);
            } catch (Exception e) {
                adBean = null;
            }

            if (adBean != null) {
                hasAd = true;
                ZLog.e("AD - YES");
            } else {
                hasAd = false;
                ZLog.e("AD - NO");
            }
            startPlay();
        } else if (whichInterface == 6) {
            try {
                org.json.JSONObject jo = new org.json.JSONObject(json);
                // Up to three slots are filled in order and further entries are ignored. A list of
                // two leaves the third slot hidden, as resetView set it.
                recommend = JSONObject.parseArray(jo.getString("list"), VideoRecommendBean.class);
                if (recommend.size() <= 0) {
                    llVideoRecommend.setVisibility(View.GONE);
                } else {
                    llVideoRecommend.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < recommend.size(); i++) {
                    if (i == 0) {
                        tvVideoRecommend1.setText(recommend.get(i).getTitle());
                        fBitmap.display(sdvVideoRecommend1, recommend.get(i).getVideo_cover());
                        rlVideoRecommend1.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        tvVideoRecommend2.setText(recommend.get(i).getTitle());
                        fBitmap.display(sdvVideoRecommend2, recommend.get(i).getVideo_cover());
                        rlVideoRecommend2.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        tvVideoRecommend3.setText(recommend.get(i).getTitle());
                        fBitmap.display(sdvVideoRecommend3, recommend.get(i).getVideo_cover());
                        rlVideoRecommend3.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (whichInterface == 7) {//打赏订单返回
            ZLog.jsonE(json);

            JSONObject obj = JSONObject.parseObject(json);
            int payType = obj.getIntValue("pay_type");

            // pay_type 1 goes to WXPayUtil with payInfo as the trade number, and the page reloads
            // if the payment cannot start. pay_type 2 goes to AlipayUtil, whose result arrives in
            // alipayHandler.
            if (payType == 1) {
                String tradeNo = obj.getString("payInfo");
                String time = obj.getString("time");
                boolean ret = WXPayUtil.getInstance(getApplicationContext()).wxPay(tradeNo, time);
                if (!ret) {
                    mWebView.reload();
                }
            } else if (payType == 2) {
                String payInfo = obj.getString("payInfo");
                AlipayUtil.getInstance(this).pay(payInfo, alipayHandler);
            }
        }
    }

    @Override
    protected void handleResult400(String msg, int whichInterface) {
        // A 400 never aborts an upload batch. A failed MD5 check falls back to uploading the file
        // (message 2), and a failed upload moves on to the next picture (message 1).
        if (whichInterface == 1) {
            mHandlerNative.sendEmptyMessage(2);
        } else if (whichInterface == 2) {
            mHandlerNative.sendEmptyMessage(1);
        } else {
            super.handleResult400(msg, whichInterface);
            if (whichInterface == 4) {// 没有广告也播放视频
                // Clearing hasAd makes playAdOrVideo go straight to the video.
                hasAd = false;
                startPlay();
            }
        }
    }

    @Override
    protected void handleNetError(Response response, int whichInterface) {
        // Same recovery as handleResult400, but for network failures.
        if (whichInterface == 1) {
            mHandlerNative.sendEmptyMessage(2);
        } else if (whichInterface == 2) {
            mHandlerNative.sendEmptyMessage(1);
        } else {
            super.handleNetError(response, whichInterface);
            if (whichInterface == 4) {// 没有广告也播放视频
                hasAd = false;
                startPlay();
            }
        }
    }

    /**
     * 弹出小红包
     */
    private void showPopupWindowForRedPacket(String ret) {
        // The popup is built once and reused. Each call updates the amount, for example "0.5", and
        // mhandlerRedBag closes the popup three seconds after it is shown.
        if (pwRedPacket == null) {
            viewPopupRedPacket = mInflater.inflate(R.layout.layout_popupwindow_share_red_packet, null);
            pwRedPacket = new PopupWindow(viewPopupRedPacket, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tvRedPackePrice = (TextView) viewPopupRedPacket.findViewById(R.id.layout_popupwindow_red_packet_tv);

            pwRedPacket.setFocusable(true);
            pwRedPacket.setOutsideTouchable(true);
            pwRedPacket.setBackgroundDrawable(new BitmapDrawable());
            pwRedPacket.setAnimationStyle(R.style.popwin_red_packet_anim_style);
        }
        tvRedPackePrice.setText(String.format("分享获得\n+%s", ret));

        if (!isFinishing()) {
            pwRedPacket.showAtLocation(titleLayout, Gravity.CENTER, 0, 0);
            mhandlerRedBag.sendEmptyMessageDelayed(1, 3000);
        }

    }

    /**
     * Puts the player area back into its loading state: recommendations and end screen hidden,
     * spinner shown, advert layer hidden. Used at start-up and when a newvideo link swaps the
     * content.
     */
    private void resetView() {
        llVideoRecommend.setVisibility(View.GONE);
        rlVideoRecommend1.setVisibility(View.GONE);
        rlVideoRecommend2.setVisibility(View.GONE);
        rlVideoRecommend3.setVisibility(View.GONE);
        rlMediaControllerFace.setVisibility(View.GONE);
        ivPlaceHolder.setVisibility(View.GONE);
        pbVideoLoading.setVisibility(View.VISIBLE);
        rlShareLayout.setVisibility(View.GONE);
        if (inflateView != null) {
            inflateView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the page run its window_close handler before the WebView is destroyed below.
        WebviewInstrumentation.loadUrl(mWebView, "javascript: window_close()");
        handler.removeCallbacks(progressRunnable);
        videoControlHandler.removeCallbacks(mediaControlRunnable);
        // Drops the play-icon loop and any pending advert tick or finish.
        messageHandler.removeCallbacksAndMessages(null);
        if (vvVideo != null) {
            vvVideo.stopPlayback();
            vvVideo.release(true);
        }
        try {
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registration may never have happened, so unregister failures are caught.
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

    // 转化视频的播放时间
    String stringForTime(long timeMs) {
        // Formats milliseconds as mm:ss, or h:mm:ss from one hour up: 65000 gives "01:05" and
        // 3725000 gives "1:02:05". Fractions of a second are dropped.
        int totalSeconds = (int) (timeMs / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds)
                .toString();
    }

    private String adStringForTime(long timeMs) {
        // Keeps only the seconds within the current minute: 9000 gives "9" and 75000 gives "15".
        int totalSeconds = (int) (timeMs / 1000);

        int seconds = totalSeconds % 60;

        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFormatBuilder.setLength(0);
        return mFormatter.format("%d", seconds).toString();
    }

    /**
     * 当前是否为横屏
     */
    public boolean isScreenChange() {
        // Orientations other than landscape, including undefined, count as portrait.
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return false;
        }
        return false;
    }

    /**
     * 在全屏与竖屏播放界面之间切换
     */
    @SuppressLint("InlinedApi")
    public void changeFullscreen() {
        // Does nothing until a main player exists. Entering fullscreen sets the fullscreen flags
        // and immersive mode, forces landscape, makes the video fill the window and hides the
        // page; leaving restores portrait at a fixed 220 dp height.
        if (vvVideo != null) {
            isFullScreen = !isFullScreen;
            if (isFullScreen) {// 全屏
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                // The screen is kept on only while the video is playing.
                if (vvVideo.isPlaying()) {// 播放时，只需要屏幕常亮
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                LinearLayout.LayoutParams videoFullscreenLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rlVideoLayout.setLayoutParams(videoFullscreenLayoutParam);
                ivFullscreen.setImageResource(R.drawable.ic_index_video_halfscreen);
                flOtherView.setVisibility(View.GONE);
                // If the video has already ended, the end screen is redrawn in its fullscreen
                // form.
                if (isVideoCompleted) {
                    showFullScreenViewAfterVideoComplete();
                }
                if (ivAdFullscreen != null) {
                    ivAdFullscreen.setImageResource(R.drawable.ic_index_video_halfscreen);
                }

            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                if (vvVideo.isPlaying()) {// 播放时，只需要屏幕常亮
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                float scale = getResources().getDisplayMetrics().density;
                // Converts 220 dp to pixels with rounding: density 3.0 gives 660 px and density
                // 2.75 gives 605 px.
                int pixels = (int) (220 * scale + 0.5f);
                LinearLayout.LayoutParams original = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels);
                rlVideoLayout.setLayoutParams(original);
                flOtherView.setVisibility(View.VISIBLE);
                ivFullscreen.setImageResource(R.drawable.ic_index_video_fullscreen);
                // The controls hide again three seconds after returning to portrait.
                videoControlHandler.postDelayed(mediaControlRunnable, 3 * 1000);

                if (isVideoCompleted) {
                    showNormalViewAfterVideoComplete();
                }
                if (ivAdFullscreen != null) {
                    ivAdFullscreen.setImageResource(R.drawable.ic_index_video_fullscreen);
                }
            }


        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates the time label while dragging; for example, progress 25 on a 120000 ms video
        // gives 30000 ms, shown as "00:30". The seek itself happens in onStopTrackingTouch.
        if (vvVideo != null) {
            long currentPosition = seekBar.getProgress() * vvVideo.getDuration() / 100;
            tvStartTime.setText(stringForTime(currentPosition));
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        videoControlHandler.removeCallbacks(mediaControlRunnable);
        isDraggingProgress = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A seek resets the slow-network counter used by onInfo.
        progressBarShowTimes = 0;
        isDraggingProgress = false;
        vvVideo.getDuration();
        int currentPosition = seekBar.getProgress() * vvVideo.getDuration() / 100;
        // After completion the player view has been removed, so playVideo loads the video again
        // before seeking. Otherwise the running player seeks directly.
        if (isVideoCompleted) {
            playVideo(videoUrl);
            vvVideo.seekTo(currentPosition);
            vvVideo.start();
        } else {
            vvVideo.seekTo(currentPosition);
            vvVideo.start();
        }
        ivPlay.setImageResource(R.drawable.ic_index_video_pause);
        videoControlHandler.postDelayed(mediaControlRunnable, 3 * 1000);

    }

    /**
     * 视频错误监听
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Stops the progress loop and flags the error, so the next play tap rebuilds the player at
        // the saved position. Returning true marks the error as handled.
        pbVideoLoading.setVisibility(View.GONE);
        ivPlay.setImageResource(R.drawable.ic_index_video_play);
        isPlayerError = true;
        handler.removeCallbacks(progressRunnable);
        return true;
    }


    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Start-up is over, so videoFirstLoading no longer counts as playing. The progress loop
        // starts now that the duration and position are valid.
        videoFirstLoading = false;
        handler.post(progressRunnable);
        mIMediaPlayer = mp;
    }

    /**
     * 缩放到合适的大小
     *
     * @param layout
     * @param mediaPlayer
     */
    private void resizeVideoLayout(ViewGroup layout, IMediaPlayer mediaPlayer) {
        // Fits the video inside the screen while keeping its shape. A 1920x1080 video on a
        // 1080x1920 screen compares 1.78 with 0.5625, so it gets width 1080 and height 607.
        int mVideoWidth = mediaPlayer.getVideoWidth();
        int mVideoHeight = mediaPlayer.getVideoHeight();
        float mVideoProportion = (float) mVideoWidth / (float) mVideoHeight;
        int mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        float mScreenProportion = (float) mScreenWidth / (float) mScreenHeight;
        android.view.ViewGroup.LayoutParams lp = layout.getLayoutParams();
        if (mVideoProportion > mScreenProportion) {
            lp.width = mScreenWidth;
            lp.height = (int) ((float) mScreenWidth / mVideoProportion);
        } else {
            lp.width = (int) (mVideoProportion * (float) mScreenHeight);
            lp.height = mScreenHeight;
        }
        layout.setLayoutParams(lp);
    }


    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Ends playback. It clears isVideoLoad and removes the player view so the next play builds
        // a fresh player, resets the saved position to the start, and shows the end screen for the
        // current mode.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isVideoCompleted = true;
        isVideoLoad = false;
        flVideo.removeAllViews();
        handler.removeCallbacks(progressRunnable);
        fBitmap.display(ivPlaceHolder, videoCover);
        videoCurrentPositon = (long) 0;

        if (isFullScreen) {
            showFullScreenViewAfterVideoComplete();
        } else {
            showNormalViewAfterVideoComplete();
        }

    }

    @Override
    protected void doBackAction() {
        // Back first leaves fullscreen. Only type "-5" pages, or the portrait screen, close the
        // activity, stopping both loops first.
        if (isFullScreen) {
            if ("-5".equals(type)) {
                handler.removeCallbacks(progressRunnable);
                videoControlHandler.removeCallbacks(mediaControlRunnable);
                super.doBackAction();
            } else {
                changeFullscreen();
            }
        } else {// 当前是非全屏状态，则退出
            handler.removeCallbacks(progressRunnable);
            videoControlHandler.removeCallbacks(mediaControlRunnable);
            super.doBackAction();
        }
    }

    /**
     * 视频播放完毕后，全屏界面显示
     */
    private void showFullScreenViewAfterVideoComplete() {
        // End screen in fullscreen: a close icon for back, share and reward buttons when their
        // data exists, and the share fields parsed from shareInfo.
        ivPlay.setVisibility(View.GONE);
        ivBack.setImageResource(R.drawable.ic_index_video_close);
        ivBack.setVisibility(View.VISIBLE);
        if ("-5".equals(type)) {
            ivPlay.setVisibility(View.VISIBLE);
        }
        // The decoded JSON fills the share fields. The share URL is link and token joined, so link
        // ".../v?t=" and token "abc" give ".../v?t=abc", and the page's appid takes precedence
        // over the app setting.
        if (!TextUtils.isEmpty(shareInfo)) {
            try {
                ZLog.i("shareInfo:" + shareInfo);
                String shareInfoTemp = URLDecoder.decode(shareInfo, "utf-8");
                ZLog.i("info:" + shareInfoTemp);
                org.json.JSONObject json = new org.json.JSONObject(shareInfoTemp);
                json.optString("share");
                shareId = json.optString("id");
                shareUrl = json.optString("link") + json.optString("token");
                title = json.optString("title");
                description = json.optString("intro");
                shareImgUrl = json.optString("image");
                callback_type = json.optString("callback_type");
                content_type = json.optString("content_type");
                ZLog.i("callback_type = " + callback_type);
                ZLog.i("content_type = " + content_type);
                String appidstr = json.optString("appid");
                String appid = app.commonSettingBean.getAppid();
                ZLog.i("appweb share appid = " + appid);
                if (!TextUtils.isEmpty(appidstr)) {
                    ShareConstant.getInstance(this).setWXAppid(appidstr);
                } else if (!TextUtils.isEmpty(appid)) {
                    ShareConstant.getInstance(this).setWXAppid(appid);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rlShareLayout.setVisibility(View.VISIBLE);

        // Only null hides the share button; onPageStarted resets shareInfo to null for each page.
        if (shareInfo == null) {
            llVideoShare.setVisibility(View.GONE);
        } else {
            llVideoShare.setVisibility(View.VISIBLE);
        }

        if (mVideoRewardBean == null) {
            llVideoReward.setVisibility(View.GONE);
        } else {
            llVideoReward.setVisibility(View.VISIBLE);
        }

        llProgressBar.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        ivDim.setVisibility(View.VISIBLE);
        ivPlay.setImageResource(R.drawable.ic_index_video_play);
        ivPlaceHolder.setVisibility(View.VISIBLE);
        videoControlHandler.removeCallbacks(mediaControlRunnable);
        rlMediaControllerFace.setVisibility(View.VISIBLE);
        llProgressBar.setVisibility(View.GONE);
    }

    /**
     * 视频播放完毕后，非全屏界面显示
     */
    private void showNormalViewAfterVideoComplete() {
        // Portrait end screen, with the same buttons as the fullscreen version, a back icon and no
        // share parsing.
        ivPlay.setVisibility(View.GONE);
        ivBack.setImageResource(R.drawable.ic_index_video_back);
        ivBack.setVisibility(View.VISIBLE);
        rlShareLayout.setVisibility(View.VISIBLE);

        if (shareInfo == null) {
            llVideoShare.setVisibility(View.GONE);
        } else {
            llVideoShare.setVisibility(View.VISIBLE);
        }

        if (mVideoRewardBean == null) {
            llVideoReward.setVisibility(View.GONE);
        } else {
            llVideoReward.setVisibility(View.VISIBLE);
        }

        ivShare.setVisibility(View.GONE);
        llProgressBar.setVisibility(View.GONE);
        ivDim.setVisibility(View.VISIBLE);
        ivPlay.setImageResource(R.drawable.ic_index_video_play);
        ivPlaceHolder.setVisibility(View.VISIBLE);
        videoControlHandler.removeCallbacks(mediaControlRunnable);
        rlMediaControllerFace.setVisibility(View.VISIBLE);

    }

    /**
     * 重置控件
     */
    private void resetDefaultVideoControl() {
        // Controls for a freshly started video: end screen hidden, progress bar shown, pause icon,
        // and the top share icon only after the page has sent show_share_btn.
        ivPlay.setVisibility(View.GONE);
        ivBack.setImageResource(R.drawable.ic_index_video_back);
        ivBack.setVisibility(View.VISIBLE);
        rlShareLayout.setVisibility(View.GONE);
        if ("-5".equals(type)) {
            ivShare.setVisibility(View.GONE);
        } else {
            if (typeRightClicked == 1) {
                ivShare.setVisibility(View.VISIBLE);
            } else {
                ivShare.setVisibility(View.GONE);
            }
        }
        llProgressBar.setVisibility(View.VISIBLE);
        ivPlay.setImageResource(R.drawable.ic_index_video_pause);
        rlMediaControllerFace.setVisibility(View.VISIBLE);
    }


    /**
     * Set at page start. webLoadError stops onProgressChanged from showing the page once an error
     * panel is up.
     */
    private boolean webLoading;
    private boolean webLoadError;
    /**
     * Message 0 is posted 30 seconds after each page start. Unless onProgressChanged passes 60
     * first and removes it, the page is replaced by the network error panel.
     */
    Handler mHandlerTimeout = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismissLoading();
                webLoadError = true;
                tvErrorInfo.setText("网络出错，请检查网络设置");
                layoutError.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        }
    };

    @SuppressLint("NewApi")
    private void webviewSetting() {
        // Enables JavaScript, DOM storage, the database and geolocation for the page, allows http
        // content inside https pages and turns zoom off. The clients, download handler, JS bridge,
        // user agent and cookies are then installed.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);// 可用JS
        settings.setAllowFileAccess(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(false); // 不显示缩放控件


        // 缓存
        settings.setDatabaseEnabled(true);
        // An app-private folder serves as the geolocation database path.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // 启用地理定位
        settings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        settings.setGeolocationDatabasePath(dir);
        settings.setDomStorageEnabled(true);
        setWebViewClient();


        setWebChromeClient();

        setDownLoadListener();

        // The page calls these methods as window.jkyjs.<name>(...).
        mWebView.addJavascriptInterface(new JavaScriptInterfaceJS(), "jkyjs");

        setUserAgent(settings);

        setCookie();
    }


    /**
     * 为网页相关域名设置cookie
     */
    @SuppressLint("NewApi")
    protected void setCookie() {
        // Writes session cookies for a fixed list of hosts plus any hosts from the server's
        // domain_cookie setting, then syncs so the first page load sends them.
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT > 20) {
                try {
                    cm.setAcceptThirdPartyCookies(mWebView, true);
                } catch (Exception e) {
                    ZLog.e("cookie manager setAcceptThirdPartyCookies error:\n" + e.getMessage());
                }
            }

            List<String> hostList = new ArrayList<String>();
            hostList.add(".site-one.example");
            hostList.add(".site-two.example");
            hostList.add(".site-three.example");
            hostList.add(".site-four.example");
            hostList.add(".site-five.example");
            hostList.add(".site-six.example");
            hostList.add(".site-seven.example");
            hostList.add(".site-eight.example");

            String domainCookie = app.commonSettingBean.getDomain_cookie();
            if (domainCookie != null) {
                // Hosts are comma-separated; "h1,h2", for example, adds two hosts.
                String[] dc = domainCookie.split(",");
                String host;
                if (dc != null && dc.length > 0) {
                    for (int i = 0; i < dc.length; i++) {
                        host = dc[i];
                        hostList.add(host);
                    }
                }
            }

            // Without user info the value stays "error". Otherwise it is a small JSON with the
            // token and the last login time, DES-encoded by DesUtil and then URL-encoded.
            String uc_userinfo = "error";
            try {
                String time = spHelper.getStringData("last_logined_time_160", null);
                uc_userinfo = "{\"token\":\"bsxw_" + app.userInfo.getXn().getUid() + "\",\"time\":\"" + time
                        + "\"}";
            } catch (Exception e) {
            }
            String signedUc = URLEncoder.encode(DesUtil.encode(uc_userinfo), "utf-8");

            int versionCode = VersionUtil.getCurrentVersionCode(this);
            String channel = ManifestUtil.getUmengChanel(this);

            // Each cookie gets a one-hour Max-Age and is scoped to the host it is set for.
            String cookieExpires = "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=";
            String host;
            for (int i = 0; i < hostList.size(); i++) {
                host = hostList.get(i);
                // Identity cookies are set only when logged in. Version, channel and the optional
                // cookie_info go to every host.
                if (app.isLogin) {
                    cm.setCookie(host, "uid=" + app.userInfo.getCookies().getUid() + cookieExpires + host);
                    cm.setCookie(host, "openid=" + app.userInfo.getCookies().getOpenid() + cookieExpires + host);
                    cm.setCookie(host, "wechat_id=" + app.userInfo.getCookies().getWechat_id() + cookieExpires + host);
                    cm.setCookie(host, "uc_userinfo=" + signedUc + cookieExpires + host);
                }
                cm.setCookie(host, "app_version=" + versionCode + cookieExpires + host);
                cm.setCookie(host, "app_channel=" + channel + cookieExpires + host);
                if (!TextUtils.isEmpty(app.commonSettingBean.getCookie_info())) {
                    cm.setCookie(host, "app_cookie_info=" + app.commonSettingBean.getCookie_info() + cookieExpires + host);
                }
            }

            CookieSyncManager.getInstance().sync();//cookie立刻生效
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 拼接ua
     *
     * @param settings
     */
    private void setUserAgent(WebSettings settings) {
        // Appends an app marker to the default agent; version code 42, for example, gives
        // "<default> zhjky_bsxw_42 safari webkit;".
        String defaultAgent = settings.getUserAgentString();
        int versionCode = VersionUtil.getCurrentVersionCode(this);
        String agent = defaultAgent + " zhjky_bsxw_" + versionCode + " safari webkit;";
        settings.setUserAgentString(agent);
    }

    private void setWebViewClient() {
        mWebView.setWebViewClient(new MyWebClient());
    }

    private void setWebChromeClient() {
        myWebChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(myWebChromeClient);
    }

    /**
     * 设置下载监听器
     */
    private void setDownLoadListener() {
        // Downloads are handed to whatever app handles the URL, instead of being fetched by the
        // WebView.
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
     * Page lifecycle: each new page resets the share state and playback gating, a finished page
     * can start playback, and every navigation is intercepted.
     */
    @Instrumented
    class MyWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Playback must wait for this new page to finish.
            isWebViweLoad = false;
            flLoading.setVisibility(View.VISIBLE);
            ZLog.i("onPageStarted url=" + url);
            shareInfo = null;
            typeRightClicked = 0;
            ivShare.setVisibility(View.GONE);
            webLoading = true;
            // Starts the 30-second timeout that mHandlerTimeout acts on.
            mHandlerTimeout.sendEmptyMessageDelayed(0, 30 * 1000);
            webLoadError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {    // 页面加载结束后调用
            super.onPageFinished(view, url);
            flLoading.setVisibility(View.GONE);

            ZLog.e("TAG", "on page finish " + url);
            isWebViweLoad = true;
            // Second trigger for playAdOrVideo; the first is startPlay.
            playAdOrVideo();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ZLog.e("shouldOverrideUrlLoading = " + url);
            // An empty or blank target shows the no-data panel instead of navigating.
            if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
                webLoadError = true;
                tvErrorInfo.setText("暂无数据");
                layoutError.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            } else if (url.startsWith("jkyprotocol://curpageload")) {// 在当前页面加载一个URL
                String loadUrl = url.substring(url.indexOf("?") + 1);
                ZLog.i("shouldOverrideUrlLoading loadUrl1 = " + loadUrl);
                try {
                    loadUrl = URLDecoder.decode(loadUrl, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ZLog.i("shouldOverrideUrlLoading loadUrl2 = " + loadUrl);

                WebviewInstrumentation.loadUrl(view, loadUrl);
            } else if (!onOverrideUrlLoading(view, url)) {
                ActivityJump.toAppWebview(VideoDetailActivity.this, url, null);
            }
            // Returning true stops the WebView from navigating by itself.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            ZLog.e("onReceiver ssl Error " + error.getPrimaryError());
            // A certificate error stops the load.
            handler.cancel();// 证书错误时取消加载
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            ZLog.e("onReceivedError：" + description);
            flLoading.setVisibility(View.GONE);
            webLoadError = true;
            tvErrorInfo.setText("网络出错，请检查网络设置");
            layoutError.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }

    }

    /**
     * Set when a dialog closes because the user chose an action. The dismiss listeners read it to
     * tell a choice from a cancel, then reset it.
     */
    private boolean dialogBtnClicked;
    private Dialog dialogAddReview;
    private View viewAddReview;
    private TextView tvAddReviewTitle;
    private EditText etAddReview;
    /**
     * Picture-source dialog, rebuilt for each request by showDialog4SelectPic or
     * nativeUploadImage.
     */
    private Dialog dialogForImage;

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Counts how often buffering ends. When two buffering ends are counted before a ten-second
        // check clears the count, a toast is shown and playVideo pauses the video.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                break;

            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                progressBarShowTimes++;
                break;
        }
        // Each info event schedules a check ten seconds later that clears the count if the loading
        // spinner is hidden by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pbVideoLoading.getVisibility() == View.GONE) {
                    progressBarShowTimes = 0;
                }
            }
        }, 10 * 1000);
        if (progressBarShowTimes >= 2) {
            showToast("网络不通畅，请稍后再继续播放");
            // With the video loaded and playing, this toggles it to paused.
            playVideo(videoUrl);
            pbVideoLoading.setVisibility(View.GONE);
            progressBarShowTimes = 0;
        }
        return true;
    }

    /**
     * 处理播放状态刷新和广告倒计时
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_IS_PLAYING:
                    // Keeps the play/pause icon in step with the player twice a second until
                    // onDestroy removes the message.
                    if (vvVideo.isPlaying()) {
                        ivPlay.setImageResource(R.drawable.ic_index_video_pause);
                    } else {
                        ivPlay.setImageResource(R.drawable.ic_index_video_play);
                    }

                    sendEmptyMessageDelayed(MSG_IS_PLAYING, 500);
                    break;
                case MSG_AD_FINISH:

                    // Reports the advert view, then hides the advert layer and starts the main
                    // video with the spinner showing.
                    sendRequest4AdRead();
                    ivDim.setVisibility(View.VISIBLE);
                    rlMediaControllerFace.setVisibility(View.GONE);
                    pbVideoLoading.setVisibility(View.VISIBLE);
                    //广告播放完毕，播放视频
                    adView.setVisibility(View.GONE);
                    playVideo(videoUrl);

                    break;
                case MSG_AD_REMAIN_TIME:
                    if (hasAd && adType == AD_VIDEO) {
                        // A 15000 ms advert at position 4000 ms, for example, shows 11 seconds.
                        String remainTime = "广告时间<font color='#fff448'>" + adStringForTime(vvAdVideo.getDuration() - vvAdVideo.getCurrentPosition()) + "</font>秒";
                        tvRemainTime.setText(Html.fromHtml(remainTime));
                        sendEmptyMessageDelayed(MSG_AD_REMAIN_TIME, 1000);
                    }
                    if (hasAd && adType == AD_PIC) {
                        // The decrement comes before the display. Starting from 5, the labels read
                        // 4, 3, 2, 1, 0 at one-second steps, and the advert ends on the tick that
                        // reaches 0.
                        adPicTime--;
                        String remainTime = "广告时间<font color='#fff448'>" + adPicTime + "</font>秒";
                        tvRemainTime.setText(Html.fromHtml(remainTime));
                        if (adPicTime <= 0) {
                            isAdPicFinished = true;
                            // Clears any extra queued tick before finishing, so MSG_AD_FINISH is
                            // posted only once.
                            removeMessages(MSG_AD_REMAIN_TIME);
                            sendEmptyMessage(MSG_AD_FINISH);
                        } else {
                            sendEmptyMessageDelayed(MSG_AD_REMAIN_TIME, 1000);
                        }
                    }

                    break;
                case MSG_AD_SHOULD_PLAY:
                    startPlay();
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    public class MyWebChromeClient extends WebChromeClient {

        /**
         * Pending chooser callbacks from the page: the single-Uri form from openFileChooser and
         * the array form from onShowFileChooser. They are answered later through setOnReceiveValue
         * or setOnReceiveValue5.
         */
        private ValueCallback<Uri> mUploadMessage;
        private ValueCallback<Uri[]> mUploadMessages;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(
                String origin, GeolocationPermissions.Callback callback) {
            // Geolocation is granted to every origin without asking, and the grant is not
            // remembered.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            ZLog.i("message = " + message);
            // Records the play state before pausing for the page's alert.
            isCurrentVideoPlaying = vvVideo != null && vvVideo.isPlaying() || videoFirstLoading;
            try {
                // The alert text is URL-encoded JSON with msg and btn. Anything else falls through
                // to the default WebView alert.
                message = URLDecoder.decode(message, "utf-8");
                org.json.JSONObject json = new org.json.JSONObject(message);
                String msg = json.optString("msg");
                String btn = json.optString("btn");
                if (vvVideo != null) vvVideo.pause();
                DialogUtil.showDialog(VideoDetailActivity.this, null, msg, btn, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_prompt_btn_ok:
                                ZLog.i("alert btn onclick");
                                result.confirm();

                                // Resumes after the alert only if the video was playing before it.
                                if (isCurrentVideoPlaying) {
                                    vvVideo.start();
                                } else if (vvVideo != null) {
                                    vvVideo.pause();
                                }
                                break;
                        }
                    }
                }, false);
                return true;
            } catch (Exception e) {
            }

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Records the play state and pauses even if the message is not JSON and the default
            // dialog is used. The JSON carries msg, btn_ok and btn_cancel, and only the cancel
            // path resumes the video.
            isCurrentVideoPlaying = vvVideo != null && vvVideo.isPlaying() || videoFirstLoading;
            if (vvVideo != null) vvVideo.pause();
            try {
                message = URLDecoder.decode(message, "utf-8");
                org.json.JSONObject json = new org.json.JSONObject(message);
                String msg = json.optString("msg");
                String btn_ok = json.optString("btn_ok");
                String btn_cancel = json.optString("btn_cancel");
                DialogUtil.showDialog(VideoDetailActivity.this, null, msg, btn_ok, btn_cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_prompt_btn_ok:
                                result.confirm();
                                break;
                        }
                    }
                }, true, false, false, false, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();

                        if (isCurrentVideoPlaying) {
                            vvVideo.start();
                        } else if (vvVideo != null) {
                            vvVideo.pause();
                        }
                    }
                });

                return true;
            } catch (Exception e) {
            }
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            // Shows a native dialog with one text field prefilled with the default value. Every
            // close path answers the prompt, since the page's prompt call waits for an answer.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("温馨提示").setMessage(message);
            // 设置内容区域为自定义View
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

        // 加载进度超过60且无错误时显示网页
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            ZLog.i("url = " + view.getUrl());
            ZLog.i("newProgress = " + newProgress);
            // Past 60 % progress with no error, the page is shown and the timeout cancelled. The
            // error panel stays if an error has already been flagged.
            if (newProgress > 60 && !webLoadError) {
                layoutError.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mHandlerTimeout.removeMessages(0);
            }

        }

        // 3.0++版本  上传照片的实现
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Image types get the camera/album dialog; any other type gets the system file
            // chooser.
            ZLog.i("openFileChooser 3.0--4.0 acceptType = " + acceptType);
            mUploadMessage = uploadMsg;
            if (acceptType != null && acceptType.startsWith("image/")) {
                showDialog4SelectPic();
            } else {
                showDiloag4SelectFile();
            }
        }

        // Android > 4.1.1 调用这个方法
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            ZLog.i("openFileChooser 4.0++ acceptType = " + acceptType);
            ZLog.i("openFileChooser 4.0++execute" + acceptType);
            mUploadMessage = uploadMsg;
            if (acceptType != null && acceptType.startsWith("image/")) {
                showDialog4SelectPic();
            } else {
                showDiloag4SelectFile();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // With no accept types, images are assumed; only the first accept type is considered.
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
            if (acceptType != null && acceptType.startsWith("image/")) {
                showDialog4SelectPic();
            } else {
                showDiloag4SelectFile();
            }
            // Returning true means the app will answer the callback later.
            return true;
        }

        public ValueCallback<Uri> getUploadMessage() {
            return mUploadMessage;
        }

        /**
         * LOLLIPOP-and-later path: converts the chosen result into a Uri array. Null cancels,
         * which lets the page open a chooser again.
         */
        public void setOnReceiveValue5(Intent data) {
            if (data != null) {
                mUploadMessages.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(RESULT_OK, data));
            } else {
                mUploadMessages.onReceiveValue(null);
            }
        }

        public void setOnReceiveValue(Uri data) {
            if (data != null) {
                mUploadMessage.onReceiveValue(data);
            } else {
                mUploadMessage.onReceiveValue(null);
            }
        }
    }

    /**
     * Methods the page calls through window.jkyjs. They run on a WebView background thread, so
     * each only packs its arguments into a Message for mhandlerJS, which acts on the main thread;
     * the what values match the JS_HANDLER_ constants.
     */
    public class JavaScriptInterfaceJS {
        @JavascriptInterface
        public void copyText(String text) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = text;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void shareDialog(String type, String shareInfo) {
            Message msg = new Message();
            msg.what = 3;
            Bundle b = new Bundle();
            b.putString("type", type);
            b.putString("shareInfo", shareInfo);
            msg.setData(b);
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void share(String type, String shareInfo) {
            Message msg = new Message();
            msg.what = 4;
            Bundle b = new Bundle();
            b.putString("type", type);
            b.putString("shareInfo", shareInfo);
            msg.setData(b);
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void goNativeActivity(String clsName, String paramsJson) {
            Message msg = new Message();
            msg.what = 5;
            Bundle b = new Bundle();
            b.putString("clsName", clsName);
            b.putString("paramsJson", paramsJson);
            msg.setData(b);
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void goTabPos(int tabPos, String paramsJson) {
            Message msg = new Message();
            msg.what = 9;
            Bundle b = new Bundle();
            b.putInt("pos", tabPos);
            b.putString("paramsJson", paramsJson);
            msg.setData(b);
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void login() {
            mhandlerJS.sendEmptyMessage(7);
        }

        @JavascriptInterface
        public void logout() {
            mhandlerJS.sendEmptyMessage(8);
        }

        @JavascriptInterface
        public void refresh() {
            mhandlerJS.sendEmptyMessage(12);
        }

        @JavascriptInterface
        public void img_to_big(String url) {
            Message msg = new Message();
            msg.what = 6;
            msg.obj = url;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void pay_alipay(String payInfo) {
            ZLog.i("payInfo = " + payInfo);
            Message msg = new Message();
            msg.what = 20;
            msg.obj = payInfo;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void pay_wechat(String tradeNo, String time) {
            ZLog.i("tradeNo = " + tradeNo);
            ZLog.i("time = " + time);
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("tradeNo", tradeNo);
            b.putString("time", time);
            msg.setData(b);
            msg.what = 21;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void pay_wechat_unify(String tradeNo, String time) {
            ZLog.i("pay_wechat_unify tradeNo = " + tradeNo);
            ZLog.i("pay_wechat_unify time = " + time);
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("tradeNo", tradeNo);
            b.putString("time", time);
            msg.setData(b);
            msg.what = 221;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void checkWechatPay() {
            mhandlerJS.sendEmptyMessage(13);
        }

        @JavascriptInterface
        public void openAppointedQQ(String qqnumber) {
            Message msg = new Message();
            msg.obj = qqnumber;
            msg.what = 10;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void openAppointedQQGroup(String group_key) {
            Message msg = new Message();
            msg.obj = group_key;
            msg.what = 11;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void openXNChat(String json) {
            ZLog.e("xn", "小能js调用");
            Message msg = new Message();


            // If decoding fails, the message is sent with no object.
            try {
                msg.obj = URLDecoder.decode(json, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            msg.what = 23;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void showSource(String html) {
            ZLog.e("js html", "html = " + html);
            if (!TextUtils.isEmpty(html)) {
                mhandlerJS.sendEmptyMessage(24);
            }
        }

        @JavascriptInterface
        public void image_save(String imgurl) {
            ZLog.i("image_save:" + imgurl);
            Message msg = new Message();
            msg.obj = imgurl;
            msg.what = 25;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void refresh_tab(String name) {
            ZLog.i("refresh_tab name:" + name);

            Message msg = new Message();
            msg.obj = name;
            msg.what = 26;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void showEditText(String callbackParams, String jsonParams) {
            ZLog.i("showEdittext " + jsonParams);
            // Stored at once, before the message is queued for the main thread.
            jsCallbackParams = callbackParams;
            Message msg = new Message();
            msg.obj = jsonParams;
            msg.what = 181;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void receiptEditText(String jsonReceipt) {
            ZLog.i("receiptEditText " + jsonReceipt);
            Message msg = new Message();
            msg.obj = jsonReceipt;
            msg.what = 182;
            mhandlerJS.sendMessage(msg);
        }

        @JavascriptInterface
        public void nativeUploadImage(String callbackParams, String jsonParams) {
            ZLog.i("nativeUploadImage " + jsonParams);
            jsCallbackParams = callbackParams;
            Message msg = new Message();
            msg.obj = jsonParams;
            msg.what = 180;
            mhandlerJS.sendMessage(msg);
        }
    }

    /**
     * what codes shared by JavaScriptInterfaceJS and mhandlerJS.
     */
    private final int JS_HANDLER_COPYTEXT = 2; // 复制
    private final int JS_HANDLER_SHOW_SHARE = 3; // 显示分享对话框
    private final int JS_HANDLER_SHARE = 4; // 分享
    private final int JS_HANDLER_GONATIVE_ACT = 5; // 跳转到原生
    private final int JS_HANDLER_IMAGE_BIG = 6; // 查看大图
    private final int JS_HANDLER_LOGIN = 7; // 登录
    private final int JS_HANDLER_LOGOUT = 8; // 退出

    private final int JS_HANDLER_GONATIVE_TAB = 9; // 跳转到底部tab
    private final int JS_HANDLER_OPENQQ = 10; // 打开QQ
    private final int JS_HANDLER_OPENQQGROUP = 11; // 打开QQ群号
    private final int JS_HANDLER_REFRESH = 12; // 刷新
    private final int JS_HANDLER_CHECK_WXPAY = 13; // 检查微信支付

    // 支付相关js
    private final int JS_HANDLER_PAY_ALIPAY = 20; // 支付宝支付
    private final int JS_HANDLER_PAY_WECHAT = 21; // 微信支付
    private final int JS_HANDLER_PAY_WECHAT_UNIFY = 221; // 微信统一支付
    //小能
    private final int JS_HANDLER_OPEN_XN_CHAT = 23;
    private final int JS_HANDLER_SHOW_SOURCE = 24;
    private final int JS_HANDLER_IMAGE_SAVE = 25; //保存图片到相册
    private final int JS_HANDLER_REFRESH_TAB_BY_NAME = 26; //按名称刷新底部TAB数据

    //上传图片
    private final int JS_HANDLER_NATIVE_UPDATE_IMG = 180;    //原生处理图片上传
    private final int JS_HANDLER_SHOW_EDITTEXT = 181;
    private final int JS_HANDLER_CALLBACK_EDITTEXT = 182;

    /**
     * Main-thread side of the JS bridge. A message arriving within 1000 ms of the last handled one
     * is dropped, not delayed, so of two quick bridge calls only the first runs.
     */
    @SuppressLint("HandlerLeak")
    Handler mhandlerJS = new Handler() {
        // 一秒内只处理一条消息
        private long clickTimes;

        @Override
        public void handleMessage(Message msg) {
            if (System.currentTimeMillis() - clickTimes >= 1000) {
                clickTimes = System.currentTimeMillis();

                if (msg.what == JS_HANDLER_COPYTEXT) {
                    String text = (String) msg.obj;
                    // Both branches put the text on the clipboard as plain text.
                    if (Build.VERSION.SDK_INT > 11) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(text);
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(text);
                    }

                    ToastUtil.showToastShort(getApplicationContext(), "内容已复制到剪切板上");
                } else if (msg.what == JS_HANDLER_SHOW_SHARE) {
                    Bundle b = msg.getData();
                    String shareInfo = b.getString("shareInfo");
                    String type = b.getString("type");
                    shareDialog(type, shareInfo);
                } else if (msg.what == JS_HANDLER_SHARE) {
                    // 单独分享
                    Bundle b = msg.getData();
                    String shareInfo = b.getString("shareInfo");
                    String type = b.getString("type");
                    share(type, shareInfo);
                } else if (msg.what == JS_HANDLER_GONATIVE_ACT) {
                    Bundle b = msg.getData();
                    String clsName = b.getString("clsName");
                    String paramsJson = b.getString("paramsJson");
                    ZLog.i("paramsJson = " + paramsJson);
                    // Opens an activity of this app by class name, with typed extras from
                    // paramsJson. Each item is {key, type, value}; for example,
                    // {"key":"id","type":"Int","value":"7"} adds an int extra id = 7, and unknown
                    // types are skipped.
                    Intent it = new Intent();
                    it.setClassName(getPackageName(), clsName);
                    try {
                        if (!TextUtils.isEmpty(paramsJson)) {
                            JSONArray arry = new JSONArray(paramsJson);
                            if (arry != null) {
                                for (int i = 0; i < arry.length(); i++) {
                                    ParamsInfo info = JSONObject.parseObject(arry.getString(i), ParamsInfo.class);
                                    if ("String".equals(info.getType())) {
                                        it.putExtra(info.getKey(), info.getValue());
                                    } else if ("Boolean".equals(info.getType())) {
                                        it.putExtra(info.getKey(), Boolean.valueOf(info.getValue()));
                                    } else if ("Int".equals(info.getType())) {
                                        it.putExtra(info.getKey(), Integer.valueOf(info.getValue()));
                                    } else if ("Long".equals(info.getType())) {
                                        it.putExtra(info.getKey(), Long.valueOf(info.getValue()));
                                    } else if ("Float".equals(info.getType())) {
                                        it.putExtra(info.getKey(), Float.valueOf(info.getValue()));
                                    } else if ("Double".equals(info.getType())) {
                                        it.putExtra(info.getKey(), Double.valueOf(info.getValue()));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(it);
                    AnimUtil.pushLeftInAndOut(VideoDetailActivity.this);
                } else if (msg.what == JS_HANDLER_GONATIVE_TAB) {
                    Bundle b = msg.getData();
                    int pos = b.getInt("pos");
                    String paramsJson = b.getString("paramsJson");
                    ZLog.i("paramsJson = " + paramsJson);

                    // Uses the same extras format and broadcasts it, with the tab position, to
                    // whichever screen listens for that action.
                    Intent it = new Intent("intent_action_show_msg_fragment_bsxw");
                    it.putExtra("tab_pos", pos);
                    try {
                        if (!TextUtils.isEmpty(paramsJson)) {
                            JSONArray arry = new JSONArray(paramsJson);
                            if (arry != null) {
                                for (int i = 0; i < arry.length(); i++) {
                                    ParamsInfo info = JSONObject.parseObject(arry.getString(i), ParamsInfo.class);
                                    if ("String".equals(info.getType())) {
                                        it.putExtra(info.getKey(), info.getValue());
                                    } else if ("Boolean".equals(info.getType())) {
                                        it.putExtra(info.getKey(), Boolean.valueOf(info.getValue()));
                                    } else if ("Int".equals(info.getType())) {
                                        it.putExtra(info.getKey(), Integer.valueOf(info.getValue()));
                                    } else if ("Long".equals(info.getType())) {
                                        it.putExtra(info.getKey(), Long.valueOf(info.getValue()));
                                    } else if ("Float".equals(info.getType())) {
                                        it.putExtra(info.getKey(), Float.valueOf(info.getValue()));
                                    } else if ("Double".equals(info.getType())) {
                                        it.putExtra(info.getKey(), Double.valueOf(info.getValue()));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(it);
                } else if (msg.what == JS_HANDLER_IMAGE_BIG) {
                    String url = (String) msg.obj;
                    new ImageBigerDialog(VideoDetailActivity.this, url); // 初始化显示
                } else if (msg.what == JS_HANDLER_LOGIN) {
                    ZLog.i("js login");
                } else if (msg.what == JS_HANDLER_LOGOUT) {
                    ZLog.i("js logout");
                    sendBroadcast(new Intent("intent_action_login_out_bsxw"));
                } else if (msg.what == JS_HANDLER_REFRESH) {
                    ZLog.i("js refresh");
                    mWebView.reload();
                } else if (msg.what == JS_HANDLER_PAY_ALIPAY) {
                    String payInfo = (String) msg.obj;
                    AlipayUtil.getInstance(VideoDetailActivity.this).pay(payInfo, alipayHandler);
                } else if (msg.what == JS_HANDLER_PAY_WECHAT) {
                    // The result receiver is registered the first time a payment starts and stays
                    // registered until onDestroy.
                    if (!isPayWxCallbackSet) {
                        registerReceiver(wxPayCallback, new IntentFilter("intent_action_weixin_pay_bsxw"));
                        isPayWxCallbackSet = true;
                    }
                    Bundle b = msg.getData();
                    payOrderNo = b.getString("tradeNo");
                    String time = b.getString("time");
                    // If the payment cannot start, the page is reloaded.
                    boolean ret = WXPayUtil.getInstance(getApplicationContext()).wxPay(payOrderNo, time);
                    if (!ret) {
                        ZLog.i("重新加载");
                        mWebView.reload();
                    }
                } else if (msg.what == JS_HANDLER_PAY_WECHAT_UNIFY) {
                    if (!isPayWxCallbackSet) {
                        registerReceiver(wxPayCallback, new IntentFilter("intent_action_weixin_pay_bsxw"));
                        isPayWxCallbackSet = true;
                    }
                    Bundle b = msg.getData();
                    payOrderNo = b.getString("tradeNo");
                    String time = b.getString("time");
                    boolean ret = WXPayUtil.getInstance(getApplicationContext()).wxPay(payOrderNo, time);
                    if (!ret) {
                        System.out.println("重新加载");
                        mWebView.reload();
                    }
                } else if (msg.what == JS_HANDLER_CHECK_WXPAY) {
                    // 检查微信支付
                    registerReceiver(wxCheckPayCallback, new IntentFilter("intent_action_weixin_check_pay_bsxw"));
                    // Registers the code receiver, switches ShareConstant to the payment app id
                    // and starts an authorisation. The returned code reaches the page through
                    // appWxAuth2.
                    ShareConstant.getInstance(app).setWXAppid(WXPayUtil.WX_APP_ID);
                    WXUtil wx = new WXUtil(getApplicationContext());
                    wx.wxLogin();
                } else if (msg.what == JS_HANDLER_OPENQQ) {
                    String qqnumber = (String) msg.obj;
                    // Without the client installed, a toast is shown and nothing opens.
                    if (!PackageUtil.isQQClientAvailable(VideoDetailActivity.this)) {
                        showToast("您还未安装QQ客户端，无法咨询客服");
                    } else {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqnumber;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                } else if (msg.what == JS_HANDLER_OPENQQGROUP) {
                    // 暂不处理
                } else if (msg.what == JS_HANDLER_OPEN_XN_CHAT) {
                    // 暂不处理
                } else if (msg.what == JS_HANDLER_SHOW_SOURCE) {
                    try {
                        WebviewInstrumentation.loadUrl(mWebView, "javascript: musicClose()");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == JS_HANDLER_IMAGE_SAVE) {
                    String url = (String) msg.obj;
                    saveImg(url);
                } else if (msg.what == JS_HANDLER_REFRESH_TAB_BY_NAME) {
                    String name = (String) msg.obj;
                    Intent intent = new Intent("com.ixvivel.bsxwintent_action_refresh_tab_by_name");
                    intent.putExtra("tabname", name);
                    sendBroadcast(intent);
                } else if (msg.what == JS_HANDLER_NATIVE_UPDATE_IMG) {
                    String jsonParams = (String) msg.obj;
                    nativeUploadImage(jsonParams);
                } else if (msg.what == JS_HANDLER_SHOW_EDITTEXT) {
                    try {
                        String jsonParams = (String) msg.obj;
                        org.json.JSONObject json = new org.json.JSONObject(jsonParams);
                        // is_receipt keeps the review dialog open after Send until the page
                        // answers.
                        jsCallbackReceipt = json.optBoolean("is_receipt");
                        showDialog4AddReview(json.optString("title"), json.optString("default_content"), json.optString("hint"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == JS_HANDLER_CALLBACK_EDITTEXT) {
                    try {
                        String jsonParams = (String) msg.obj;
                        org.json.JSONObject json = new org.json.JSONObject(jsonParams);
                        // is_close closes the dialog; otherwise tip_content is shown and the
                        // dialog stays. Any parse problem closes it.
                        boolean is_close = json.optBoolean("is_close");
                        if (is_close) {
                            dialogAddReview.dismiss();
                        } else {
                            String tip = json.optString("tip_content");
                            ToastUtil.showToastLong(getApplicationContext(), tip);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogAddReview.dismiss();
                    }
                }
            }
        }
    };


    Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 10 carries the raw result from AlipayUtil, which is passed to the page as
            // zfb_success or as zfb_fail with the status. Message 11 only shows a check result.
            switch (msg.what) {
                case 10:
                    PayResult payResult = new PayResult((String) msg.obj);
                    ZLog.i("payResult = " + payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToastShort(VideoDetailActivity.this, "支付成功");
                        WebviewInstrumentation.loadUrl(mWebView, "javascript: zfb_success()");
                    } else {
                        WebviewInstrumentation.loadUrl(mWebView, "javascript: zfb_fail('" + resultStatus + "')");
                    }
                    break;
                case 11: {
                    ToastUtil.showToastShort(VideoDetailActivity.this, "检查结果为：" + msg.obj);
                }
                break;
            }
        }
    };

    /*
     * 微信结果
     */
    private BroadcastReceiver wxPayCallback = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Flag 0 reports success. Any other flag is passed to the page together with the trade
            // number.
            int flag = intent.getIntExtra("flag", 0);
            if (flag == 0) {
                WebviewInstrumentation.loadUrl(mWebView, "javascript: wzf_success('" + payOrderNo + "')");
            } else {
                WebviewInstrumentation.loadUrl(mWebView, "javascript: wzf_fail('" + payOrderNo + "','" + flag + "')");
            }
        }
    };

    private BroadcastReceiver wxCheckPayCallback = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            WebviewInstrumentation.loadUrl(mWebView, "javascript: appWxAuth2('" + code + "')");
        }
    };

    /**
     * Public camera folder on external storage, where saveImg stores downloaded pictures.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/DCIM";
    private ProgressDialog progressDialog;

    private void saveImg(String url) {
        // A modal progress dialog stays up until the download finishes. The file is named with the
        // current time in milliseconds plus ".jpg".
        progressDialog = ProgressDialog.show(VideoDetailActivity.this, null, "正在保存图片...", true);

        final String picName = System.currentTimeMillis() + ".jpg";

        OkHttpUtils.download(url, null, new FileCallBack(ALBUM_PATH, picName, url) {
            @Override
            public void onResponse(File response, String requestUrl) {

                // The media scanner broadcast makes the new file visible to gallery apps.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + ALBUM_PATH + "/" + picName)));
                ToastUtil.showToastShort(getApplicationContext(), "已保存到手机相册");
                progressDialog.dismiss();
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e, String requestUrl) {
                ToastUtil.showToastShort(getApplicationContext(), "图片保存失败");
                progressDialog.dismiss();
            }


        }, 0);

    }

    /**
     * Picture source for the web chooser: the camera, or one album picture. dialogBtnClicked tells
     * the dismiss listener not to cancel the chooser.
     */
    private View.OnClickListener clickSelectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogForImage.dismiss();
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) {// 相机
                dialogBtnClicked = true;
                PhotosUtil.getInstance().startCamera(VideoDetailActivity.this);
            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {// 相册
                dialogBtnClicked = true;
                PhotosUtil.getInstance().selectPictrue(VideoDetailActivity.this, false, 1, false, null);
            }
        }
    };
    /**
     * If the dialog closed without a choice, the chooser is answered with null and the video
     * resumes. After a choice, the answer comes from onActivityResult and resuming is left to
     * onResume.
     */
    private DialogInterface.OnDismissListener dismissSelectPicListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            VideoDetailActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ZLog.e("------onPicDismiss------");
            isDialogShow = false;
            if (!dialogBtnClicked) {
                if (!isVideoCompleted && isCurrentVideoPlaying) {
                    vvVideo.start();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myWebChromeClient.setOnReceiveValue5(null);
                } else {
                    myWebChromeClient.setOnReceiveValue(null);
                }
            } else {
                mustPlayBackthePage = isCurrentVideoPlaying;
            }
            dialogBtnClicked = false;
        }
    };

    private void showDiloag4SelectFile() {
        // Generic file chooser. If no app can handle it, the page's callback is answered with null
        // after a toast.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "请选择"), FILE_SELECT_CODE);
        } catch (Exception ex) {
            ToastUtil.showToastShort(this, "暂未安装文件选择工具");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myWebChromeClient.setOnReceiveValue5(null);
            } else {
                myWebChromeClient.setOnReceiveValue(null);
            }
        }
    }

    /**
     * Pauses the video after recording its state, so the dismiss listener can restart it.
     */
    private void showDialog4SelectPic() {
        dialogForImage = DialogForImage.makeDialogForGetPic(this, clickSelectListener, dismissSelectPicListener);
        dialogForImage.show();
        isCurrentVideoPlaying = vvVideo != null && vvVideo.isPlaying() || videoFirstLoading;
        isDialogShow = true;
        if (vvVideo != null) vvVideo.pause();
    }

    /**
     * Native upload source: the camera, or the album with up to uploadImageLimit pictures.
     * Multiple selection is enabled only when the limit is not 1.
     */
    private OnClickListener clickListenerImage = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) {// 相机
                dialogBtnClicked = true;
                PhotosUtil.getInstance().startCamera(VideoDetailActivity.this);
            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {// 相册
                dialogBtnClicked = true;
                PhotosUtil.getInstance().selectPictrue(VideoDetailActivity.this, false, uploadImageLimit, uploadImageLimit == 1 ? false : true, null);
            }
            dialogForImage.dismiss();
        }
    };

    /**
     * Same choices as above, but each route ends in a crop step that returns as request 705.
     */
    private OnClickListener clickListenerImageCrop = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) {// 相机
                dialogBtnClicked = true;
                PhotosUtil.getInstance().startCameraForCut(VideoDetailActivity.this);
            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) {// 相册
                dialogBtnClicked = true;
                PhotosUtil.getInstance().selectPictrueForCut(VideoDetailActivity.this);
            }
            dialogForImage.dismiss();
        }
    };

    /**
     * A cancel clears the upload settings, so onActivityResult treats later picks as web chooser
     * picks again.
     */
    private DialogInterface.OnDismissListener dismissListenerImage = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            VideoDetailActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ZLog.e("------onPicDismiss------");
            isDialogShow = false;
            if (!dialogBtnClicked) {
                if (!isVideoCompleted && isCurrentVideoPlaying) {
                    vvVideo.start();
                }
                uploadImageUrl = null;
                uploadImageCropWidth = 0;
                uploadImageCropHeight = 0;
                uploadImageLimit = 0;
            } else {
                mustPlayBackthePage = isCurrentVideoPlaying;
            }
            dialogBtnClicked = false;
        }
    };

    /**
     * Maximum number of pictures for a native upload, from the page's limit. A limit of 1 also
     * enables cropping when crop sizes are given.
     */
    private int uploadImageLimit;

    /**
     * A close that was not a Send reports is_send false with the typed text. The field is then
     * cleared, and the advert, or else the video, resumes the same way as after a share.
     */
    private DialogInterface.OnDismissListener dismissListenerReview = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ZLog.e("dialogBtnClicked review = " + dialogBtnClicked);
            if (!dialogBtnClicked) {
                String content = etAddReview.getText().toString().trim();
                content = "{\"is_send\":false, \"text\":\"" + content + "\"}";

                WebviewInstrumentation.loadUrl(mWebView, "javascript: callbackEditText('" + jsCallbackParams + "', '" + content + "')");
            }
            dialogBtnClicked = false;
            etAddReview.setText("");
            VideoDetailActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ZLog.e("------onPicDismiss------");
            isDialogShow = false;
            if (!paused) {
                paused = false;
                if (hasAd && adType == AD_VIDEO && !isAdVideoFinished && vvAdVideo != null) {
                    vvAdVideo.start();
                    return;
                } else if (hasAd && adType == AD_PIC && !isAdPicFinished && ivAdPic != null) {
                    messageHandler.removeMessages(MSG_AD_REMAIN_TIME);
                    messageHandler.sendEmptyMessage(MSG_AD_REMAIN_TIME);
                    return;
                }
            }
            if (!isVideoCompleted && isCurrentVideoPlaying) {
                vvVideo.start();
            }
        }
    };

    /**
     * 展示评论对话框
     *
     * @param title
     * @param defContent
     * @param hint
     */
    @SuppressLint("InflateParams")
    private void showDialog4AddReview(String title, String defContent, String hint) {
        // The dialog is built once and reused. Each call sets the title and either the default
        // text with the cursor at its end or a hint; the keyboard opens 300 ms later through
        // mHandlerNative, and the advert or video is paused while the dialog is up.
        if (viewAddReview == null) {
            viewAddReview = mInflater.inflate(R.layout.dialog_web_review, null);
            viewAddReview.findViewById(R.id.dialog_web_review_tv_cancel).setOnClickListener(this);
            viewAddReview.findViewById(R.id.dialog_web_review_tv_send).setOnClickListener(this);

            tvAddReviewTitle = (TextView) viewAddReview.findViewById(R.id.dialog_web_review_tv_title);
            etAddReview = (EditText) viewAddReview.findViewById(R.id.dialog_web_review_et_content);

            dialogAddReview = new Dialog(this, R.style.DialogStyleNoFullBGChange);
            dialogAddReview.setContentView(viewAddReview);
            dialogAddReview.setCanceledOnTouchOutside(true);
            dialogAddReview.setOnDismissListener(dismissListenerReview);

            Window window = dialogAddReview.getWindow();
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams wml = window.getAttributes();
            wml.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度
            wml.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; // 设置高度
            wml.gravity = Gravity.BOTTOM;
        }
        tvAddReviewTitle.setText(title);
        if (!TextUtils.isEmpty(defContent)) {
            etAddReview.setText(defContent);
            etAddReview.setSelection(defContent.length());
        } else if (!TextUtils.isEmpty(hint)) {
            etAddReview.setHint(hint);
        }
        dialogAddReview.show();
        mHandlerNative.sendEmptyMessageDelayed(0, 300);
        isDialogShow = true;
        // With an advert on screen, only the advert or its countdown is paused and the video's
        // play state is not recorded.
        if (hasAd && adType == AD_VIDEO && !isAdVideoFinished && vvAdVideo != null) {
            vvAdVideo.pause();
        } else if (hasAd && adType == AD_PIC && !isAdPicFinished) {
            messageHandler.removeMessages(MSG_AD_REMAIN_TIME);
            ZLog.e("COUNTDOWN TIME!" + adPicTime);
        } else {
            isCurrentVideoPlaying = vvVideo != null && vvVideo.isPlaying() || videoFirstLoading;
            if (vvVideo != null) vvVideo.pause();
        }
    }

    /**
     * 上传数据到H5，分享完毕后，回调的H5接口
     */
    private void upHtml5ShareSuccess() {
        ZLog.i("share_success");
        WebviewInstrumentation.loadUrl(mWebView, "javascript: share_success()");
    }

    /**
     * Passes the value to the page as a quoted string; for example, "40" calls
     * cache_progress('40').
     */
    private void upHtml5CacheProgress(String progress) {
        ZLog.i("cache progress : " + progress);
        WebviewInstrumentation.loadUrl(mWebView, "javascript: cache_progress('" + progress + "')");
    }

    private void upHtml5isCache(int iscache) {
        WebviewInstrumentation.loadUrl(mWebView, "javascript: has_cache('" + iscache + "')");
    }

    /**
     * Drives the native upload batch one picture at a time. Message 1 checks the head picture's
     * MD5, or moves to uploading when there is no check_url or no picture left; message 2 uploads
     * the next picture or, when none are left, returns all results to the page; message 0 opens
     * the keyboard for the review dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandlerNative = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {// 键盘弹出
                Utils.showKeyBoard(getApplicationContext(), etAddReview);
            } else if (msg.what == 1) {// 处理图片开始
                if (TextUtils.isEmpty(check_url)) {
                    mHandlerNative.sendEmptyMessage(2);
                } else {
                    if (uploadImagePathList.size() > 0) {
                        sendRequest4MD5Image(uploadImagePathList.get(0));
                    } else {
                        mHandlerNative.sendEmptyMessage(2);
                    }
                }
            } else if (msg.what == 2) {
                if (uploadImagePathList.size() <= 0) {
                    dismissLoading();
                    // Results are joined with a comma after each one; for example, "a" and "b"
                    // give ["a","b",], which is passed with jsCallbackParams to
                    // callbackUploadImage.
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    for (String url : uploadImageUrlList) {
                        builder.append(url);
                        builder.append(",");
                    }
                    builder.append("]");

                    WebviewInstrumentation.loadUrl(mWebView, "javascript: callbackUploadImage('" + jsCallbackParams + "','" + builder.toString() + "')");
                    // Clears the upload settings, so later picks go back to the web chooser path.
                    uploadImageUrl = null;
                    uploadImageCropWidth = 0;
                    uploadImageCropHeight = 0;
                    uploadImageLimit = 0;
                } else {
                    // Removes the head path before uploading. The interface 2 reply then sends
                    // message 1 for the remaining pictures.
                    sendRequest4UploadImage(uploadImagePathList.remove(0));
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZLog.e("onactivity requestCode=" + requestCode);
        if (resultCode != RESULT_OK) {
            // Parsed as (701 or 702 with no native upload pending) or the file chooser code. Those
            // cancels answer the page's chooser with null; other cancels need no answer.
            if ((requestCode == 701 || requestCode == 702)
                    && TextUtils.isEmpty(uploadImageUrl) || requestCode == FILE_SELECT_CODE) {// 选择取消时，恢复为未选择图片的情形
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myWebChromeClient.setOnReceiveValue5(null);
                } else {
                    myWebChromeClient.setOnReceiveValue(null);
                }
            }
            return;
        }
        // For a native upload, all selected paths go into the batch. Otherwise the first picture
        // is compressed and handed to the web chooser.
        if (requestCode == 702) { // 选取图片
            ArrayList<String> picFilePaths = data.getStringArrayListExtra("select_result");
            if (TextUtils.isEmpty(uploadImageUrl)) {
                ZLog.i("picture = " + picFilePaths.get(0));
                handleImage(data, picFilePaths.get(0));
            } else {
                handleImage(picFilePaths, null);
            }
        } else if (requestCode == 701) { // 拍照
            // A camera shot goes to the web chooser, or becomes a one-picture batch when a native
            // upload is pending.
            if (TextUtils.isEmpty(uploadImageUrl)) {
                if (!TextUtils.isEmpty(PhotosUtil.getInstance().getCameraPath())) {
                    handleImage(data, PhotosUtil.getInstance().getCameraPath());
                }
            } else {
                handleImage(new ArrayList<String>(), PhotosUtil.getInstance().getCameraPath());
            }
        } else if (requestCode == 703) { // 选取图片 裁减
            // Requests 703 and 704 start cropping to the page's size, and the result arrives as
            // 705.
            PhotosUtil.getInstance().CutPicFormPictrue(this, data, uploadImageCropWidth, uploadImageCropHeight);
        } else if (requestCode == 704) { // 拍照 裁减
            PhotosUtil.getInstance().CutPicFormCamera(this, data, uploadImageCropWidth, uploadImageCropHeight);
        } else if (requestCode == 705) { // 裁减成功
            File picFile = PhotosUtil.getInstance().getCutPic();
            if (picFile != null) {
                handleImage(new ArrayList<String>(), picFile.getAbsolutePath());
            } else {
                showToast("图片裁剪失败");
            }
        } else if (requestCode == FILE_SELECT_CODE) {
            // Result of the generic file chooser, passed straight to the page's callback.
            if (data != null && data.getData() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myWebChromeClient.setOnReceiveValue5(data);
                } else {
                    myWebChromeClient.setOnReceiveValue(data.getData());
                }
            } else {
                ToastUtil.showToastShort(this, "文件读取失败");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myWebChromeClient.setOnReceiveValue5(null);
                } else {
                    myWebChromeClient.setOnReceiveValue(null);
                }
            }
        }
    }

    /**
     * Starts a new native upload batch, where a single path takes precedence over the list. Both
     * lists are recreated, so results from an earlier batch are not mixed in.
     */
    private void handleImage(ArrayList<String> imagePathList, String imagePath) {
        uploadImagePathList = new ArrayList<String>();
        uploadImageUrlList = new ArrayList<String>();
        if (TextUtils.isEmpty(imagePath)) {
            uploadImagePathList.addAll(imagePathList);
        } else {
            uploadImagePathList.add(imagePath);
        }
        mHandlerNative.sendEmptyMessage(1);
    }

    /**
     * Answers the web chooser with a compressed copy: at most 800 by 800, saved at quality 100 to
     * a fixed file in DIR_PROJECT, whose file Uri is passed back. An empty path or any failure
     * answers null after a toast.
     */
    private void handleImage(Intent data, String imagePath) {
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                Bitmap bm = ImageUtil.getSizedBitmap(800, 800, imagePath); //压缩
                String fileName = "upload_image_cache_small.jpg";
                SDCardHelper.saveBmpToSDCard(bm, 100, DIR_PROJECT, fileName);
                bm.recycle();
                Uri uri = Uri.fromFile(new File(DIR_PROJECT + File.separator + fileName));
                // A null Intent is replaced with a new one to carry the Uri.
                if (data == null) {
                    data = new Intent();
                }
                data.setData(uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myWebChromeClient.setOnReceiveValue5(data);
                } else {
                    myWebChromeClient.setOnReceiveValue(uri);
                }
            } else {
                ToastUtil.showToastShort(this, "图片加载失败，请重试");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myWebChromeClient.setOnReceiveValue5(null);
                } else {
                    myWebChromeClient.setOnReceiveValue(null);
                }
            }
        } catch (Exception e) {
            ToastUtil.showToastShort(this, "图片加载失败，请重试");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myWebChromeClient.setOnReceiveValue5(null);
            } else {
                myWebChromeClient.setOnReceiveValue(null);
            }
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter for share platform icons. Each cell view is used as an ImageView showing the
     * item's icon.
     */
    class SelectorAdapter extends CommonAdapter<platform> {

        /**
         * 构造方法
         *
         * @param context
         * @param datas
         */
        public SelectorAdapter(Context context, List<platform> datas) {
            super(context, datas, R.layout.adapter_video_share_item);
        }

        @Override
        public void convert(ViewHolder holder, platform model, int position) {
            ImageView imageView = (ImageView) holder.getConvertView();
            imageView.setImageResource(model.imgResource);
        }
    }

    /**
     * A share target: a channel id paired with an icon resource.
     */
    class platform {
        public String id;
        public int imgResource;

        public platform() {
        }

        public platform(String id, int img) {
            this.id = id;
            this.imgResource = img;
        }
    }

    /**
     * Builds the icon list from a colon-separated code string; for example, "1:3" gives the first
     * and third icons in that order, and unknown codes are skipped. An empty string gives all
     * four, each carrying the activity's type field as its id.
     */
    public List<platform> setShareType(String shareType) {
        List<platform> datas = new ArrayList<>();
        if (TextUtils.isEmpty(shareType)) {
            datas.add(new platform(type, R.drawable.ic_video_wechat));
            datas.add(new platform(type, R.drawable.ic_video_wxcircle));
            datas.add(new platform(type, R.drawable.ic_video_qq));
            datas.add(new platform(type, R.drawable.ic_video_qqzone));
        } else {
            String[] types = shareType.split(":");
            if (types != null) {

                for (String typeTemp : types) {
                    switch (typeTemp) {
                        case "1":
                            datas.add(new platform(typeTemp, R.drawable.ic_video_wechat));
                            break;
                        case "2":
                            datas.add(new platform(typeTemp, R.drawable.ic_video_wxcircle));
                            break;
                        case "3":
                            datas.add(new platform(typeTemp, R.drawable.ic_video_qq));
                            break;
                        case "4":
                            datas.add(new platform(typeTemp, R.drawable.ic_video_qqzone));
                            break;
                    }
                }
            }
        }
        return datas;
    }

    @Override
    protected void onPause() {
        // Pauses whatever is on screen and records how to resume it.
        super.onPause();
        paused = true;
        if (hasAd && adType == AD_VIDEO && !isAdVideoFinished && vvAdVideo != null) {
            // If the advert video is not playing, any review or share dialog is closed before the
            // advert is paused.
            if (!vvAdVideo.isPlaying()) {
                if (dialogAddReview != null) {
                    dialogAddReview.dismiss();
                }
                ShareTools.getInstance().dismissDialog();
            }
            vvAdVideo.pause();
            return;
        } else {
            boolean b = messageHandler.hasMessages(MSG_AD_REMAIN_TIME);
            ZLog.i("bbbb = " + b);
            if (hasAd && adType == AD_PIC && !isAdPicFinished) {
                // If no countdown tick is pending, any review or share dialog is closed; the
                // countdown stops either way.
                if (!messageHandler.hasMessages(MSG_AD_REMAIN_TIME)) {
                    if (dialogAddReview != null) {
                        dialogAddReview.dismiss();
                    }
                    ShareTools.getInstance().dismissDialog();
                }
                messageHandler.removeMessages(MSG_AD_REMAIN_TIME);
                ZLog.e("COUNTDOWN TIME!" + adPicTime);
                return;
            } else if (vvVideo != null) {
                videoCurrentPositon = vvVideo.getCurrentPosition();
                ZLog.i("onPause()");
                ZLog.e("isCurrentVideoPlaying = " + isCurrentVideoPlaying);
                ZLog.e("isDialogShow = " + isDialogShow);
                ZLog.e("vvVideo.isPlaying() = " + vvVideo.isPlaying());
                // While a dialog is open its dismiss listener handles resuming, so onResume should
                // not restart the video by itself.
                if (isDialogShow) {
                    shouldPlayBackthePage = false;
                } else {
                    shouldPlayBackthePage = vvVideo.isPlaying();
                }
                vvVideo.pause();
                videoControlHandler.removeCallbacks(mediaControlRunnable);
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView through reflection; any failure is only logged.
        try {
            Method onResume = mWebView.getClass().getMethod("onResume", new Class[0]);
            onResume.invoke(mWebView, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An unfinished advert is resumed first and the main video is left alone.
        if (hasAd && adType == AD_VIDEO && !isAdVideoFinished && vvAdVideo != null) {
            vvAdVideo.start();
            return;

        } else if (hasAd && adType == AD_PIC && !isAdPicFinished && ivAdPic != null) {
            messageHandler.removeMessages(MSG_AD_REMAIN_TIME);
            messageHandler.sendEmptyMessage(MSG_AD_REMAIN_TIME);
        } else {

            ZLog.d("ONRESUME!", (isVideoCompleted ? false : true) + ":" + isVideoLoad + ":" + isDialogShow + ":" +
                    isCurrentVideoPlaying + ":" + shouldPlayBackthePage);
            // A loaded, unfinished video restarts by clicking the play button when onPause saw it
            // playing or a dialog asked for it. A finished video is stopped.
            if (!isVideoCompleted && isVideoLoad) {
                if (mustPlayBackthePage || shouldPlayBackthePage) {
                    videoControlHandler.postDelayed(mediaControlRunnable, 3 * 1000);
                    ivPlay.performClick();
                }
            } else if (isVideoCompleted) {
                vvVideo.pause();
                vvVideo.stopPlayback();
            }
            // The one-time resume request from a dialog is consumed here.
            mustPlayBackthePage = false;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The auto-hide is cancelled whenever the activity stops being visible.
        videoControlHandler.removeCallbacks(mediaControlRunnable);
    }

    /**
     * 控制媒体控件的显示和隐藏
     */
    private Runnable mediaControlRunnable;

    /**
     * 定时刷新播放进度
     */
    private Runnable progressRunnable;

    private float startY;
    private float moveY;

    /**
     * 触摸整个视频区域控制控件的隐藏和显示
     */
    private View.OnTouchListener videoViewTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only finger-up acts. A tap hides the controls if shown or shows them if hidden,
            // rescheduling the three-second auto-hide either way; taps before loading and on the
            // fullscreen end screen do nothing, and every event is consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (isVideoLoad) {
                        if (isVideoCompleted && isScreenChange()) {
                            return true;
                        }
                        if (llProgressBar.isShown()) {//显示
                            llProgressBar.setVisibility(View.GONE);
                            ivPlay.setVisibility(View.GONE);
                            ivDim.setVisibility(View.GONE);
                            videoControlHandler.removeCallbacks(mediaControlRunnable);
                            videoControlHandler.postDelayed(mediaControlRunnable, 3 * 1000);
                        } else {
                            llProgressBar.setVisibility(View.VISIBLE);

                            if (pbVideoLoading.getVisibility() == View.VISIBLE) {
                                ivPlay.setVisibility(View.GONE);
                            } else {
                                ivPlay.setVisibility(View.VISIBLE);
                            }
                            rlMediaControllerFace.setVisibility(View.VISIBLE);
                            ivDim.setVisibility(View.VISIBLE);
                            videoControlHandler.removeCallbacks(mediaControlRunnable);
                            videoControlHandler.postDelayed(mediaControlRunnable, 3 * 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Turns vertical drags anywhere on screen into resizing the video area between
        // SLIDE_MIN_HEIGHT and SLIDE_MAX_HEIGHT, before normal dispatch.
        boolean isMove = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:// 当屏幕检测到第一次按下之后就会触发到这个事件
                startY = ev.getY();
                rawX = ev.getRawX();
                rawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {// 当屏幕检测到滑动的时候会触发这个事件，拖动调整视频区域高度
                moveY = ev.getY();
                int totalY = rlVideoLayout.getLayoutParams().height;
                float offset = moveY - startY;
                RectF rect = calcViewScreenLocation(rlVideoLayout);
                // A downward drag that starts outside the video while the page is scrolled goes to
                // the page, so the page can scroll back up.
                if (offset > 0 && mWebView.getScrollY() > 0 && !rect.contains(rawX, rawY)) {
                    isMove = false;
                } else {
                    // A height of 600 and a 30 px drag down, for example, give 630. The change is
                    // applied only within the limits, and then the event is consumed.
                    totalY += offset;
                    if (totalY >= SLIDE_MIN_HEIGHT && totalY <= SLIDE_MAX_HEIGHT) {
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(rlVideoLayout.getLayoutParams().width, totalY);
                        rlVideoLayout.setLayoutParams(param);
                        isMove = true;
                    } else {
                        isMove = false;
                    }
                }
                // Offsets are measured per move event, so the baseline follows the finger.
                startY = moveY;
                rawX = ev.getRawX();
                rawY = ev.getRawY();
                break;
            }
            default:
                break;
        }
        if (isMove) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 显示打赏对话框
     */
    public void showVideoRewardDialog() {
        // Built once per reward bean: a header with the author's avatar and name, and a grid of
        // amounts. Tapping an amount sends the reward order and closes the dialog.
        if (mVideoRewardBean != null) {
            if (videoRewardDialog == null) {
                videoRewardDialog = new Dialog(this, R.style.DialogStyleFullBGChange);
                View rootView = LayoutInflater.from(this).inflate(R.layout.view_reward_layout, null);
                videoRewardDialog.setContentView(rootView);
                videoRewardDialog.setCanceledOnTouchOutside(true);
                Window window = videoRewardDialog.getWindow();
                window.setWindowAnimations(R.style.anim_downup_style);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                attributes.gravity = Gravity.BOTTOM;
                GridView gridView = (GridView) rootView.findViewById(R.id.view_reward_gv_price);
                TextView tvUserName = (TextView) rootView.findViewById(R.id.view_reward_tv_username);
                SimpleDraweeView sdvHead = (SimpleDraweeView) rootView.findViewById(R.id.view_reward_iv_head);
                ImageView ivClose = (ImageView) rootView.findViewById(R.id.view_reward_iv_close);
                fBitmap.displayCircle(sdvHead, mVideoRewardBean.getUser().getHeadimgurl());
                tvUserName.setText(mVideoRewardBean.getUser().getNickname());
                ivClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoRewardDialog.dismiss();
                    }
                });
                // 0.01 is inserted at the front of the amounts. The dialog is rebuilt only when a
                // new bean arrives, so each bean gets it once.
                mVideoRewardBean.getMoney().add(0, 0.01f);
                VideoRewardAdapter adapter = new VideoRewardAdapter(this, mVideoRewardBean.getMoney());
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        sendRequest4RewardAdd(mVideoRewardBean.getMoney().get(position));
                        videoRewardDialog.dismiss();
                    }
                });
            }
            videoRewardDialog.show();
        }
    }

    private void share(String type, String shareInfo) {
        try {
            ZLog.i("shareType:" + type);
            ZLog.i("shareInfo:" + shareInfo);
            org.json.JSONObject json = new org.json.JSONObject(shareInfo);
            String title = json.optString("title");
            String intro = json.optString("intro");
            String link = json.optString("link");
            // "wechat" and "wechat_friend" share a link card with scenes 0 and 1. "wechat_system"
            // shares the images_url list through ShareTools with the multi-image listener, and any
            // parse error shows a toast.
            if ("wechat".equals(type)) {
                String image = json.optString("image");
                WXUtil wx = new WXUtil(this);
                wx.wechatShare(0, link, title, intro, image);
            } else if ("wechat_friend".equals(type)) {
                String image = json.optString("image");
                WXUtil wx = new WXUtil(this);
                wx.wechatShare(1, link, title, intro, image);
            } else if ("wechat_system".equals(type)) {
                List<String> imagesUrl = com.alibaba.fastjson.JSONArray.parseArray(json.getString("images_url"), String.class);
                String tip = json.optString("tip");
                ShareTools.getInstance().setDuotuShreEvent(duotuShreEventListener).duotuWechatShare(VideoDetailActivity.this
                        , title, intro, link, imagesUrl, tip);
            }
        } catch (Exception e) {
            showToastIcon("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * 分享
     */
    private void shareDialog(String type, String shareInfo) {
        // Opens the share dialog for a bridge call. images_url is optional, so its parse error is
        // ignored and imagesUrl stays null.
        try {
            ZLog.i("shareDialog shareType:" + type);
            ZLog.i("shareDialog shareInfo:" + shareInfo);


            org.json.JSONObject json = new org.json.JSONObject(shareInfo);
            String title = json.optString("title");
            String intro = json.optString("intro");
            String link = json.optString("link");
            String image = json.optString("image");
            String tip = json.optString("tip");

            List<String> imagesUrl = null;
            try {
                imagesUrl = com.alibaba.fastjson.JSONArray.parseArray(json.getString("images_url"), String.class);
            } catch (Exception e) {
            }


            ShareTools.getInstance().setShareType(type).setDuotuHint(tip)
                    .setDuotuShreEvent(duotuShreEventListener)
                    .showShareDialogSell(VideoDetailActivity.this, link, title, intro, image, imagesUrl, shareInterface);
        } catch (Exception e) {
            showToastIcon("分享信息获取失败");
            e.printStackTrace();
        }

    }

    /**
     * 处理自定义协议以及电话、短信链接
     *
     * @param web
     * @param strUrl
     * @return 是否已处理
     */
    private boolean onOverrideUrlLoading(final WebView web, String strUrl) {
        ZLog.e("url = " + strUrl);
        boolean ret = false;

        if (strUrl.startsWith(jkyProtocol)) {
            String url = strUrl.substring(jkyProtocol.length());
            if (url.startsWith("user/login")) {// 跳转到登陆页面
                // "goal_url" plus "=" is nine characters, so the substring starts at the value;
                // for example, "user/login?goal_url=a%2Fb" gives "a/b".
                if (url.contains("goal_url")) {// 获取登陆后跳转的地址
                    try {
                        goalUrlAfterLogin = URLDecoder.decode(url.substring(url.indexOf("goal_url") + 9), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        goalUrlAfterLogin = null;
                        e.printStackTrace();
                    }
                } else {
                    goalUrlAfterLogin = null;
                }
                // Here the target is only recorded and a toast shown.
                showToast("jumpto LoginActivity 1");

                ret = true;
            } else if (url.startsWith("show_share_btn")) {
                typeRightClicked = 1;
                shareInfo = url.substring(url.indexOf("?") + 1);
                if (!isFullScreenShare) {
                    ivShare.setVisibility(View.VISIBLE);
                }
                ret = true;
            } else if (url.startsWith("share_images")) {
                // Checked before the "share" branch because "share_images" also starts with
                // "share". The data is plain JSON after '?' and is not URL-decoded, and on failure
                // the paused video is restarted.
                try {
                    isCurrentVideoPlaying = vvVideo != null && vvVideo.isPlaying() || videoFirstLoading;
                    if (vvVideo != null) vvVideo.pause();
                    String data = url.substring(url.indexOf("?") + 1);
                    org.json.JSONObject json = new org.json.JSONObject(data);
                    String type = json.optString("type");
                    share(type, data);
                } catch (Exception e) {
                    if (vvVideo != null) vvVideo.start();
                    e.printStackTrace();
                }
                ret = true;
            } else if (url.startsWith("share")) {
                isFullScreenShare = false;
                try {
                    // Here the whole link is decoded first and then the JSON after '?' is read;
                    // for example, share?%7B%22id%22%3A%221%22%7D gives {"id":"1"}.
                    url = URLDecoder.decode(url, "utf-8");
                    ZLog.i("url:" + url);
                    String data = url.substring(url.indexOf("?") + 1);

                    org.json.JSONObject json = new org.json.JSONObject(data);
                    shareId = json.optString("id");
                    String type = json.optString("share");
                    String link = json.optString("link");
                    String token = json.optString("token");
                    String tip = json.optString("tip");
                    callback_type = json.optString("callback_type");
                    content_type = json.optString("content_type");
                    ZLog.i("callback_type = " + callback_type);
                    ZLog.i("content_type = " + content_type);

                    String appidstr = json.optString("appid");
                    String appid = app.commonSettingBean.getAppid();
                    ZLog.i("appweb share appid = " + appid);
                    // The link's appid takes precedence over the app-wide setting.
                    if (!TextUtils.isEmpty(appidstr)) {
                        ShareConstant.getInstance(this).setWXAppid(appidstr);
                    } else if (!TextUtils.isEmpty(appid)) {
                        ShareConstant.getInstance(this).setWXAppid(appid);
                    }

                    List<String> imagesUrl = null;
                    try {
                        imagesUrl = com.alibaba.fastjson.JSONArray.parseArray(json.getString("imageurls"), String.class);
                    } catch (Exception e) {
                    }


                    ShareTools share = ShareTools.getInstance();
                    share.setDismissListener(dismissShareListener);
                    share.setShareType(type).setDuotuHint(tip)
                            .setDuotuShreEvent(duotuShreEventListener)
                            .showShareDialogSell(VideoDetailActivity.this, link + token, json.optString("title"), json.optString("intro"),
                                    json.optString("image"), imagesUrl, shareInterface);

                    // With an advert on screen, only the advert is paused, and the video's play
                    // state is not recorded.
                    isDialogShow = true;
                    if (hasAd && adType == AD_VIDEO && !isAdVideoFinished && vvAdVideo != null) {
                        vvAdVideo.pause();
                        return true;
                    } else if (hasAd && adType == AD_PIC && !isAdPicFinished) {
                        messageHandler.removeMessages(MSG_AD_REMAIN_TIME);
                        ZLog.e("COUNTDOWN TIME!" + adPicTime);
                        return true;
                    }
                    isCurrentVideoPlaying = vvVideo != null && vvVideo.isPlaying() || videoFirstLoading;
                    if (vvVideo != null) vvVideo.pause();
                } catch (Exception e) {
                    showToastIcon("分享信息获取失败");
                    e.printStackTrace();
                }
                ret = true;
            } else if (url.startsWith("start_cache")) {
                showToast("satrtDownload");
                ret = true;
            } else if (url.startsWith("newvideo")) {
                // Swaps the whole screen to another video: new page, load flags cleared, player
                // stopped, view reset, and fresh advert and recommendation requests. Playback then
                // resumes through onPageFinished and the advert reply, as at start-up.
                try {

                    String data = url.substring(url.indexOf("?") + 1);
                    ZLog.i("data1 = " + data);
                    data = URLDecoder.decode(data, "utf-8");
                    ZLog.i("data2 = " + data);
                    org.json.JSONObject json = new org.json.JSONObject(data);

                    videoUrl = json.optString("videourl");
                    videoCover = json.optString("imageurl");
                    videoTitle = json.optString("title");
                    webUrl = json.optString("weburl");
                    id = json.optString("id");
                    duration = json.optInt("video_duration");
                    videoResolution = json.optString("resolution");


                    WebviewInstrumentation.loadUrl(mWebView, webUrl);
                    isWebViweLoad = false;
                    isVideoLoad = false;
                    handler.removeCallbacks(progressRunnable);
                    videoControlHandler.removeCallbacks(mediaControlRunnable);
                    if (vvVideo != null) {
                        vvVideo.stopPlayback();
                        vvVideo.setVisibility(View.GONE);
                    }

                    resetView();
                    sendRequest4Advertisement();
                    sendRequest4Recommend();
                } catch (Exception e) {
                }

                ret = true;
            } else if (url.startsWith("img_to_big")) {
                String data = url.substring(url.indexOf("?") + 1);
                new ImageBigerDialog(VideoDetailActivity.this, URLDecoder.decode(data)); // 初始化显示
                ret = true;
            } else if (url.startsWith("image_save")) {
                String data = url.substring(url.indexOf("?") + 1);
                saveImg(data);
                ret = true;
            } else if (url.startsWith("kefu")) {
                ret = true;
            } else if (url.startsWith("clipboard")) {

                try {
                    String text = url.substring(url.indexOf("?") + 1);
                    Utils.copyTOClipboard(VideoDetailActivity.this, text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
            } else if (url.startsWith("video_end_reward")) {
                try {
                    // The decoded JSON becomes the reward bean. Clearing videoRewardDialog makes
                    // the next open rebuild it with the new amounts.
                    String data = url.substring(url.indexOf("?") + 1);
                    data = URLDecoder.decode(data, "utf-8");
                    ZLog.i("data2 = " + data);
                    mVideoRewardBean = JSONObject.parseObject(data, VideoRewardBean.class);
                    videoRewardDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
            } else {
                // Unknown commands are still reported as handled, so the WebView does not try to
                // load them.
                ret = true;
            }
        } else if (strUrl.startsWith("tel:")) {
            try {
                // 用intent启动拨打电话
                Intent intentTle = new Intent();
                intentTle.setAction(Intent.ACTION_DIAL);
                intentTle.setData(Uri.parse(strUrl));
                startActivity(intentTle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = true;
        } else if (strUrl.startsWith("sms:")) {
            try {
                // The number after "sms:" becomes an smsto: Uri; for example, "sms:123" opens a
                // message to 123.
                String smsTo = strUrl.substring(strUrl.indexOf("sms:") + 4);
                // 发送短信
                Uri smsToUri = Uri.parse("smsto:" + smsTo);
                // 创建Intent动作描述
                Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                // 启动Activity
                startActivity(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = true;
        }

        return ret;
    }

    /**
     * Starts a native upload from the page's JSON. upload_url is required, limit sets how many
     * pictures, check_url enables the optional MD5 check, and with limit 1 a positive crop_width
     * and crop_height switch to the cropping dialog.
     */
    private void nativeUploadImage(String jsonParams) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(jsonParams);
            uploadImageUrl = json.optString("upload_url");
            if (!TextUtils.isEmpty(uploadImageUrl)) {
                // 用于处理图片上传
                uploadImageLimit = json.optInt("limit");
                check_url = json.optString("check_url");
                if (uploadImageLimit == 1) {
                    uploadImageCropWidth = json.optInt("crop_width");
                    uploadImageCropHeight = json.optInt("crop_height");
                    if (uploadImageCropWidth > 0 && uploadImageCropHeight > 0) {
                        dialogForImage = DialogForImage.makeDialogForGetPic(VideoDetailActivity.this, clickListenerImageCrop, dismissListenerImage);
                    } else {
                        dialogForImage = DialogForImage.makeDialogForGetPic(VideoDetailActivity.this, clickListenerImage, dismissListenerImage);
                    }
                } else {    // 多张
                    dialogForImage = DialogForImage.makeDialogForGetPic(VideoDetailActivity.this, clickListenerImage, dismissListenerImage);
                }
                dialogForImage.show();
                isCurrentVideoPlaying = vvVideo != null && vvVideo.isPlaying() || videoFirstLoading;
                isDialogShow = true;
                if (vvVideo != null) vvVideo.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse error, the previously built picture dialog is shown again.
            dialogForImage.show();
        }
    }
}
