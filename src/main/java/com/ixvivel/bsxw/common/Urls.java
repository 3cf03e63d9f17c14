/*
 * Builds every endpoint address by appending a fixed path to one server base read from resources;
 * no method takes arguments or adds query parameters, so callers attach their own.
 */
package com.ixvivel.bsxw.common;

import android.content.Context;

import com.ixvivel.bsxw.R;

/**
 * 接口地址：都建在设置 server_url（应用的服务器地址）之上
 */
public class Urls {

    /**
     * Final, so every getter of one instance uses the same base.
     */
    private final String server;

    /**
     * The context is used only to read the string and is not kept.
     */
    public Urls(Context context) {
        server = context.getString(R.string.server_url);
    }

    /** 获取短信验证码 */
    public String getCheckNumberUrl() {
        // Each path starts with "/", so server_url should have no trailing slash: a base S yields
        // S + "/v1/login/sendCode", while S + "/" would give a double slash.
        return server + "/v1/login/sendCode";
    }

    /** 手机号登录 */
    public String getPhoneLoginUrl() {
        return server + "/v1/login/mobileLogin";
    }

    /** 微信登录 */
    public String getWeChatLoginUrl() {
        return server + "/v1/login/wechatLogin";
    }

    /** 视频页的频道标签 */
    public String getDiscoveryTabs() {
        // Login paths sit under /v1 and the rest under /api; changing the base moves them all
        // together.
        return server + "/api/discovery/tabs";
    }

    /** 频道或排序的视频列表（分页） */
    public String getIndexVideoUrl() {
        return server + "/api/video/list";
    }

    /** 频道格子 */
    public String getIndexVideoChannelUrl() {
        return server + "/api/video/channel";
    }

    /** 视频搜索 */
    public String getVideoSearch() {
        return server + "/api/video/search";
    }

    /** 热门搜索词 */
    public String getVideoSearchHotWord() {
        return server + "/api/video/hotword";
    }

    /** 视频的广告 */
    public String getAdInfo() {
        return server + "/api/video/ad";
    }

    /** 广告阅读上报 */
    public String getAdRead() {
        return server + "/api/video/ad_read";
    }

    /** 推荐视频 */
    public String getVideoRecommend() {
        return server + "/api/video/recommend";
    }

    /** 下一个视频 */
    public String getNextVideoDetailUrl() {
        return server + "/api/video/next";
    }

    /** 打赏下单 */
    public String getRewardAdd() {
        return server + "/api/video/reward";
    }

    /** 分享回调（红包） */
    public String getIndexArticleShareCallBackUrl() {
        return server + "/api/article/share_callback";
    }

    /** 视频MD5校验 */
    public String getCheckMD5Url() {
        return server + "/api/ucenter/check_md5";
    }

    /** 提交视频 */
    public String getSubmitVideo() {
        return server + "/api/ucenter/submit_video";
    }

    /** 上传视频的标签 */
    public String getUploadVideoTag() {
        return server + "/api/ucenter/video_tags";
    }
}
