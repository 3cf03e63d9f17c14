// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): the Weibo client is not installed and Weibo's web authorisation can't be reached here, so authorize ends in onWeiboException and no result comes back.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo client is not installed and Weibo can't be reached"));
    }

    /** No authorisation screen was started, so there is no result of one to hand on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
