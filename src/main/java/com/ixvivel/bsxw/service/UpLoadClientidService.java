/*
 * Sends the device's push client ID to the server's resetClientId endpoint. The ID is read from
 * the "clientid" preference that the push receiver saves, or taken from PushManager when that
 * preference is empty. The request is signed and posted. The service stops itself on codes 200 and
 * 400, on an unparsable response and on a network error.
 */
package com.ixvivel.bsxw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class UpLoadClientidService extends Service {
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
        // The default return of super.onStartCommand lets the system restart the service after it
        // is killed and deliver a null intent; this check skips the upload in that case.
        if (intent != null) {
            sendRequestUpload(getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendRequestUpload(Context context) {
        app = (BSXWApplication) getApplication();

        RequestParams params = new RequestParams();
        String cid = SPHelper.make(context).getStringData("clientid", "");
        if (TextUtils.isEmpty(cid)) {
            // Used when the receiver has not yet saved an ID, for example when this service starts
            // before the client-ID broadcast has been handled.
            cid = PushManager.getInstance().getClientid(this);
        }
        params.put("client_id", cid);
        // This service uses the XHT signing variant, while the other services use the BSXW one.
        params = OkHttpUtils.customSignRequestParamsXHT(params);

        OkHttpUtils.postCustomFixedParams(getString(R.string.server_url) + "/v1/login/resetClientId", params, 0, new CallBackListener() {
            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {
                ZLog.d("asdas");
            }

            @Override
            public void onSuccess(String jsonStr, String module, boolean isCache, int which) {
                ZLog.d("asdas");
                ZLog.i("http", module);
                ZLog.jsonI("httpJSON", jsonStr);

                JsonBase jsonBase;
                try {
                    jsonBase = JSONObject.parseObject(jsonStr, JsonBase.class);
                } catch (JSONException e) {
                    stopSelf();
                    return;
                }
                // Only 200 and 400 stop the service; any other code leaves it running.
                switch (jsonBase.getCode()) {
                    case 200:
                        stopSelf();
                        ZLog.e("设备cid上传成功");
                        break;
                    case 400:
                        ZLog.e("设备上传失败");
                        stopSelf();
                        break;
                }
            }

            @Override
            public void onBefore(BaseRequest request, int which) {
                ZLog.d("asdas");
            }

            @Override
            public void onAfter(@Nullable String json, Call call, Response response, @Nullable Exception e, int which) {
                ZLog.d("asdas");
            }

            @Override
            public void handleNetErr(Call call, @Nullable Response response, @Nullable Exception e, String url, boolean isCache, int which) {
                // A network failure stops the service without a retry; the next upload happens
                // only on a later start.
                stopSelf();
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {
                ZLog.d("asdas");
            }

            @Override
            public boolean disableListener() {
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZLog.e("上传设备信息结束");
    }
}
