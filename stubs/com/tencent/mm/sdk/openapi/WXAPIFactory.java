// Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk.openapi.WXAPIFactory): the IWXAPI it makes can't reach a WeChat client, so it answers unsupported and false to every send; installed is whether the package manager knows the WeChat package (com.tencent.mm), which it doesn't here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here; the WeChat SDK uses it to check the WeChat client's
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledWXAPI(context);
    }

    private static class NotInstalledWXAPI implements IWXAPI {

        private final Context context;

        NotInstalledWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean openWXApp() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        /** No WeChat client can have sent the intent, so there is nothing in it to hand on. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
