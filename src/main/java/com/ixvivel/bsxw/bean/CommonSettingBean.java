/*
 * Plain fields filled by JSON parsing, with no logic of its own; the main screen reads navigators
 * from it to build its tabs and copies them into a list of its own.
 */
package com.ixvivel.bsxw.bean;

import java.util.List;

/**
 * Settings the server sends at every start (/api/common/setting); GetCommonSettingService keeps its JSON
 * in SharedPreferences ("common_setting_datas").
 */
public class CommonSettingBean {
    private String appid;
    private String cookie_info;
    private String domain_cookie;
    /**
     * A primitive, so it reads false when the reply leaves it out.
     */
    private boolean video_share_need_login;
    /**
     * Null when the reply has no navigators; MainActivity then treats it as an empty list and
     * shows no tabs.
     */
    private List<Navigator> navigators;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getCookie_info() {
        return cookie_info;
    }

    public void setCookie_info(String cookie_info) {
        this.cookie_info = cookie_info;
    }

    public String getDomain_cookie() {
        return domain_cookie;
    }

    public void setDomain_cookie(String domain_cookie) {
        this.domain_cookie = domain_cookie;
    }

    public boolean isVideo_share_need_login() {
        return video_share_need_login;
    }

    public void setVideo_share_need_login(boolean video_share_need_login) {
        this.video_share_need_login = video_share_need_login;
    }

    public List<Navigator> getNavigators() {
        return navigators;
    }

    public void setNavigators(List<Navigator> navigators) {
        this.navigators = navigators;
    }
}
