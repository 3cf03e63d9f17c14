/*
 * Holds the app's share and third-party login settings in a singleton backed by SPHelper storage.
 * Each setter updates the in-memory field and writes it under a "Share_" key. Each getter returns
 * the field but reads storage again while the field is still empty, so values saved in an earlier
 * run are found again. setData writes all twelve values in one call.
 */
package com.ixvivel.libs.share;

import android.content.Context;
import android.text.TextUtils;

import com.ixvivel.libs.tools.SPHelper;

// 配置常量
public class ShareConstant {
    private ShareConstant(Context mContext) {
        spHelper = SPHelper.make(mContext);
    }

    private static ShareConstant instance;

    /**
     * The first call creates the instance under a class lock with that call's context; each later
     * call returns the same object and ignores its argument.
     */
    public static ShareConstant getInstance(Context mContext) {
        if (instance == null) {
            synchronized (ShareConstant.class) {
                if (instance == null) {
                    instance = new ShareConstant(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * Storage behind every value below; the fields only cache it.
     */
    private SPHelper spHelper;

    // app
    private String AppName = "";
    /**
     * Zero counts as unset, so getAppIcon reads storage while this is 0.
     */
    private int AppIcon = 0;
    // qq
    private String TencentAppId = "";
    private String TencentSCOPE = "";
    // 微信
    private String WXAppid = "";
    private String WXAppsecret = "";
    private String WXSCOPE = "";
    private String WXSTATE = "";
    // 新浪
    private String SinaAppid = "";
    private String SinaRedirectURL = "";
    private String SinaScope = "";
    // 分享拍照保存路径
    private String shareCachePath = "";


    public String getAppName() {
        // An empty field triggers a storage read on every call until a value is found or set, so
        // with nothing stored, each call reads storage again.
        if (TextUtils.isEmpty(AppName)) {
            AppName = spHelper.getStringData("Share_AppName", "");
        }
        return AppName;
    }

    public void setAppName(String appName) {
        this.AppName = appName;
        // The field and the stored value are written together, so the lazy getter and a new
        // process see the same value.
        spHelper.setStringData("Share_AppName", appName);
    }

    public int getAppIcon() {
        if (AppIcon == 0) {
            AppIcon = spHelper.getIntData("Share_AppIcon", 0);
        }
        return AppIcon;
    }

    public void setAppIcon(int appIcon) {
        this.AppIcon = appIcon;
        // Storing 0 makes the getter fall back to storage, which then also holds 0.
        spHelper.setIntData("Share_AppIcon", appIcon);
    }

    public String getTencentAppId() {
        if (TextUtils.isEmpty(TencentAppId)) {
            TencentAppId = spHelper.getStringData("Share_TencentAppId", "");
        }
        return TencentAppId;
    }

    public void setTencentAppId(String tencentAppId) {
        this.TencentAppId = tencentAppId;
        // Writes the field just assigned, which equals the argument; the other string setters do
        // the same.
        spHelper.setStringData("Share_TencentAppId", TencentAppId);
    }

    public String getTencentSCOPE() {
        if (TextUtils.isEmpty(TencentSCOPE)) {
            TencentSCOPE = spHelper.getStringData("Share_TencentSCOPE", "");
        }
        return TencentSCOPE;
    }

    public void setTencentSCOPE(String tencentSCOPE) {
        this.TencentSCOPE = tencentSCOPE;
        spHelper.setStringData("Share_TencentSCOPE", TencentSCOPE);
    }

    public String getWXAppid() {
        if (TextUtils.isEmpty(WXAppid)) {
            WXAppid = spHelper.getStringData("Share_WXAppid", "");
        }
        return WXAppid;
    }

    public void setWXAppid(String wXAppid) {
        this.WXAppid = wXAppid;
        spHelper.setStringData("Share_WXAppid", WXAppid);
    }

    public String getWXAppsecret() {
        if (TextUtils.isEmpty(WXAppsecret)) {
            WXAppsecret = spHelper.getStringData("Share_WXAppsecret", "");
        }
        return WXAppsecret;
    }

    public void setWXAppsecret(String wXAppsecret) {
        this.WXAppsecret = wXAppsecret;
        spHelper.setStringData("Share_WXAppsecret", WXAppsecret);
    }

    public String getWXSCOPE() {
        if (TextUtils.isEmpty(WXSCOPE)) {
            WXSCOPE = spHelper.getStringData("Share_WXSCOPE", "");
        }
        return WXSCOPE;
    }

    public void setWXSCOPE(String wXSCOPE) {
        this.WXSCOPE = wXSCOPE;
        spHelper.setStringData("Share_WXSCOPE", WXSCOPE);
    }

    public String getWXSTATE() {
        if (TextUtils.isEmpty(WXSTATE)) {
            WXSTATE = spHelper.getStringData("Share_WXSTATE", "");
        }
        return WXSTATE;
    }

    public void setWXSTATE(String wXSTATE) {
        this.WXSTATE = wXSTATE;
        spHelper.setStringData("Share_WXSTATE", WXSTATE);
    }

    public String getSinaAppid() {
        if (TextUtils.isEmpty(SinaAppid)) {
            SinaAppid = spHelper.getStringData("Share_SinaAppid", "");
        }
        return SinaAppid;
    }

    public void setSinaAppid(String sinaAppid) {
        this.SinaAppid = sinaAppid;
        spHelper.setStringData("Share_SinaAppid", SinaAppid);
    }

    public String getSinaRedirectURL() {
        if (TextUtils.isEmpty(SinaRedirectURL)) {
            SinaRedirectURL = spHelper.getStringData("Share_SinaRedirectURL", "");
        }
        return SinaRedirectURL;
    }

    public void setSinaRedirectURL(String sinaRedirectURL) {
        this.SinaRedirectURL = sinaRedirectURL;
        spHelper.setStringData("Share_SinaRedirectURL", SinaRedirectURL);
    }

    public String getSinaScope() {
        if (TextUtils.isEmpty(SinaScope)) {
            SinaScope = spHelper.getStringData("Share_SinaScope", "");
        }
        return SinaScope;
    }

    public void setSinaScope(String sinaScope) {
        this.SinaScope = sinaScope;
        spHelper.setStringData("Share_SinaScope", SinaScope);
    }

    public String getShareCachePath() {
        if (TextUtils.isEmpty(shareCachePath)) {
            // The path is returned as stored; nothing here checks or creates the directory.
            shareCachePath = spHelper.getStringData("Share_shareCachePath", "");
        }
        return shareCachePath;
    }

    public void setShareCachePath(String shareCachePath) {
        this.shareCachePath = shareCachePath;
        spHelper.setStringData("Share_shareCachePath", shareCachePath);
    }

    /**
     * Each value goes through its own setter, so each is cached and written to storage separately.
     * The parameter order differs from the call order, which has no effect because every key is
     * independent.
     */
    public void setData(String appName, int appIcon, String tencentAppId, String tencentSCOPE, String wXAppid,
                        String wXAppsecret, String wXSCOPE, String wXSTATE, String sinaAppid, String sinaRedirectURL, String sinaScope, String shareCachePath) {
        this.setAppName(appName);
        this.setAppIcon(appIcon);
        this.setShareCachePath(shareCachePath);
        this.setSinaAppid(sinaAppid);
        this.setSinaRedirectURL(sinaRedirectURL);
        this.setSinaScope(sinaScope);
        this.setTencentAppId(tencentAppId);
        this.setTencentSCOPE(tencentSCOPE);
        this.setWXAppid(wXAppid);
        this.setWXAppsecret(wXAppsecret);
        this.setWXSCOPE(wXSCOPE);
        this.setWXSTATE(wXSTATE);
    }
}
