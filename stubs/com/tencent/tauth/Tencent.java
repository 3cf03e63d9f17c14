// Stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent): the QQ client is not installed here, so login, share and user-info calls end in the listener's onError, group joins fail, and no result comes back to onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    static final String NOT_INSTALLED = "QQ client is not installed";

    private final QQToken qqToken = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Without the QQ client no login screen can open; answers -1 (not started). */
    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(NOT_INSTALLED));
        return -1;
    }

    /** No QQ screen was started, so no result of one is handled here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String token, String expiresIn) {
        qqToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(NOT_INSTALLED));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(NOT_INSTALLED));
    }

    /** Joining a group opens the QQ client, which is not installed. */
    public boolean joinQQGroup(Activity activity, String key) {
        return false;
    }
}
