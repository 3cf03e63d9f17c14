// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK): the Weibo client is not installed and Weibo's web share can't be reached here, so the API it makes reports not installed, sends nothing, and a web share ends in onWeiboException.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NotInstalledWeiboShareAPI();
    }

    private static class NotInstalledWeiboShareAPI implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return false;
        }

        /** No Weibo client can have answered, so the intent holds no response to hand on. */
        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            return false;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return -1;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                WeiboAuthListener listener) {
            if (listener != null) {
                listener.onWeiboException(new WeiboException("Weibo client is not installed and Weibo can't be reached"));
            }
            return false;
        }
    }
}
