/*
 * Loads the app-wide common settings into BSXWApplication. On each start it first restores the
 * last saved settings JSON from preferences, so app.commonSettingBean and app.urls are available
 * before the network answers. It then posts the app name and version code to the setting endpoint.
 * On code 200 it replaces the bean and the cached JSON. The service stops in onAfter, or in
 * onSuccess when parsing fails.
 */
package com.ixvivel.bsxw.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.bean.CommonSettingBean;
import com.ixvivel.bsxw.common.Urls;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.VersionUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class GetCommonSettingService extends Service {
    /**
     * Assigned in onStartCommand before the request is sent, so it is set by the time the callback
     * reads it.
     */
    private BSXWApplication app;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZLog.e("开启获取公共配置服务");
        app = (BSXWApplication) getApplication();

        String data = SPHelper.make(getApplicationContext()).getStringData("common_setting_datas", "");
        // With no cache, such as on a first run, the bean stays as it was until the response
        // arrives. app.urls is built only if absent, so an existing instance is kept.
        if (!TextUtils.isEmpty(data)) {
            app.commonSettingBean = JSONObject.parseObject(data, CommonSettingBean.class);
            if (app.urls == null) {
                app.urls = new Urls(this);
            }
        }

        // Every start command sends a fresh request, even while the cached settings are in use.
        sendRequest4CommonSetting();
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendRequest4CommonSetting() {
        RequestParams params = new RequestParams();
        params.put("app", "bsxw");
        // fv carries the installed version code.
        params.put("fv", String.valueOf(VersionUtil.getCurrentVersionCode(getApplicationContext())));
        params = OkHttpUtils.customSignRequestParamsBSXW(params);
        OkHttpUtils.postCustomFixedParams(getString(R.string.server_url) + "/api/common/setting", params, 0, callBackListener);
    }

    private final CallBackListener callBackListener = new CallBackListener() {
        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {

        }

        @Override
        public void onSuccess(String jsonStr, String module, boolean isCache, int which) {
            ZLog.i("http", module);
            ZLog.jsonI("http", jsonStr);

            try {
                JsonBase jsonBase = JSONObject.parseObject(jsonStr, JsonBase.class);
                switch (jsonBase.getCode()) {
                    case 200:
                        app.commonSettingBean = JSONObject.parseObject(jsonBase.getData(), CommonSettingBean.class);
                        // The bean and the cache come from the same data string, so the next start
                        // restores exactly what was applied here.
                        SPHelper.make(getApplicationContext()).setStringData("common_setting_datas", jsonBase.getData());
                        if (app.urls == null) {
                            app.urls = new Urls(GetCommonSettingService.this);
                        }
                        break;
                    // Other response codes leave the cached settings in place.
                    default:
                        break;
                }
            } catch (Exception e){
                e.printStackTrace();
                stopSelf();
            }
        }

        @Override
        public void onBefore(BaseRequest request, int which) {

        }

        @Override
        public void onAfter(@Nullable String jsonStr, Call call, Response response, @Nullable Exception e, int which) {
            // The normal stop happens here rather than in onSuccess.
            stopSelf();
        }

        @Override
        public void handleNetErr(Call call, @Nullable Response response, @Nullable Exception e, String url, boolean isCache, int which) {
            // Network errors are only logged, and the settings restored from the cache stay in
            // effect.
            ZLog.e("http", "获取公共配置网络加载错误");
            ZLog.e("http", url);
        }

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {

        }
    };
}
