/*
 * Starts third-party logins. QQ and Sina each show a toast and launch their auth activity for a
 * result, and WeChat hands off to a new WXUtil. Sina logout clears the stored token.
 */
package com.ixvivel.libs.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvivel.libs.share.qq.QQAuthActivity;
import com.ixvivel.libs.share.sina.AccessTokenKeeper;
import com.ixvivel.libs.share.sina.WBAuthActivity;
import com.ixvivel.libs.share.wechat.WXUtil;
import com.ixvivel.libs.tools.ToastUtil;

public class AuthLoginTools {
    public static void QQLogin(Activity activity, int REQUEST_LOGIN) {
        ToastUtil.showToastShort(activity, "正在启动QQ");
        // The caller's request code comes back in its onActivityResult, which is where the login
        // result must be handled.
        Intent intent = new Intent(activity, QQAuthActivity.class);
        // 启动并等待结果显示
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public static void wxLogin(Activity activity) {
        WXUtil weChatUtil = new WXUtil(activity);
        weChatUtil.wxLogin();
    }

    public static void sinaLogin(Activity activity, int REQUEST_LOGIN) {
        ToastUtil.showToastShort(activity, "正在启动微博");
        Intent intent = new Intent(activity, WBAuthActivity.class);
        // 启动并等待结果显示
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public static void sinaLoginOut(Context context) {
        // Clearing AccessTokenKeeper's saved data is the whole logout; no network call is made
        // here.
        AccessTokenKeeper.clear(context);
        Log.d("sina", "退出新浪微博授权，已清除用户信息");
    }
}
