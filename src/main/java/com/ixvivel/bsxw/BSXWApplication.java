package com.ixvivel.bsxw;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.bean.CommonSettingBean;
import com.ixvivel.bsxw.bean.UserInfo;
import com.ixvivel.bsxw.common.Constants;
import com.ixvivel.bsxw.common.Urls;
import com.ixvivel.bsxw.utils.videocache.HttpProxyCacheServer;
import com.ixvivel.bsxw.wxapi.WXPayUtil;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.tools.GetDeviceUniqueIDUtil;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ts.frescouse.FrescoAPP;
import com.yixia.weibo.sdk.VCamera;

/**
 * The application: Fresco (FrescoAPP), the state every screen shares, and at start what the last run
 * stored (login, user, unread messages) and the ids and keys the libraries need.
 */
public class BSXWApplication extends FrescoAPP {
    /** The launch screen has run in this process. */
    public boolean isRunning;
    /** The main screen is open. */
    public boolean isMainRunning;
    /** This device's id (empty when it could not be read). */
    public String uuid;
    /**
     * Read from the "isLogin" preference at start; the logout receiver in MainActivity clears it
     * here and in storage.
     */
    public boolean isLogin;
    /**
     * Null when no user JSON is stored. Logout stores an empty string rather than removing the
     * key, so the isEmpty check below covers both cases.
     */
    public UserInfo userInfo;
    /** Text of the upload bar ("有N个视频正在上传..."), null when there is nothing to show. */
    public String videoUploadStatusText;
    /** Unread pushed messages. */
    public int messageNews;
    /**
     * Stays null until the settings are set; MainActivity then builds no tabs.
     */
    public CommonSettingBean commonSettingBean;
    public Urls urls;
    /** The app's folder on the storage, ending with "/". */
    public String DIR_PROJECT;

    /**
     * Created on the first getProxy call, under the application's lock.
     */
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        SPHelper spHelper = SPHelper.make(this);
        isLogin = spHelper.getBooleanData("isLogin", false);
        String userinfo = spHelper.getStringData("userinfo", null);
        if (!TextUtils.isEmpty(userinfo)) {
            userInfo = JSONObject.parseObject(userinfo, UserInfo.class);
        }
        messageNews = spHelper.getIntData("message_news_number", 0);
        uuid = GetDeviceUniqueIDUtil.getDeviceUniqueId(this);
        DIR_PROJECT = Constants.DIR_PROJECT;
        urls = new Urls(this);

        // Application.onCreate runs before any activity, so these values are in place before any
        // screen starts.
        Constants.TencentAppId = getString(R.string.qq_app_id);
        WXPayUtil.WX_APP_ID = getString(R.string.wx_app_id);
        ShareConstant.getInstance(this).setData(getString(R.string.app_name), R.drawable.ic_launcher,
                getString(R.string.qq_app_id), getString(R.string.qq_scope),
                getString(R.string.wx_app_id), getString(R.string.wx_app_secret), getString(R.string.wx_scope), getString(R.string.wx_state),
                getString(R.string.sina_app_key), getString(R.string.sina_redirect_url), getString(R.string.sina_scope),
                DIR_PROJECT + "share/");
        OkHttpUtils.getInstance().setAppkeyandAppsecret(getString(R.string.app_key), getString(R.string.app_secret));
        VCamera.setVideoCachePath(DIR_PROJECT + "record/");
    }

    /**
     * The app's video cache proxy, made at the first call.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        // Any context of this app works, since only its application object is used.
        BSXWApplication app = (BSXWApplication) context.getApplicationContext();
        // Locking on the application keeps two threads from each creating a proxy.
        synchronized (app) {
            if (app.proxy == null) {
                app.proxy = new HttpProxyCacheServer(app);
            }
            return app.proxy;
        }
    }
}
