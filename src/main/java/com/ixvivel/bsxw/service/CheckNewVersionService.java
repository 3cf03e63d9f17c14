/*
 * Runs a single update check when the service is created. It posts app and device details to the
 * check_version endpoint. If the server answers with code 200, it compares the returned version
 * name with the installed one. When the server's version is newer and UpdateService is not already
 * running, it opens UpdateDialogActivity with the VersionBean. Network errors, parse failures and
 * every outcome of onSuccess end with stopSelf.
 */
package com.ixvivel.bsxw.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.VersionBean;
import com.ixvivel.bsxw.ui.UpdateDialogActivity;
import com.ixvivel.libs.tools.PhoneInfo;
import com.ixvivel.libs.tools.VersionUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/** 检查软件更新 */
public class CheckNewVersionService extends Service {
    private final String TAG = "CheckNewVersionService";

    /**
     * Filled in only by a code-200 response and then passed to the update dialog as the "version"
     * extra.
     */
    private VersionBean versionBean;

    /**
     * handleNetErr and onSuccess are the only callbacks that act; the others are empty.
     */
    private CallBackListener callBack = new CallBackListener() {
        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void onBefore(BaseRequest request, int which) {

        }

        @Override
        public void onAfter(String jsonStr, Call call, Response response, Exception e, int which) {

        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {

        }

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {

        }

        @Override
        public void handleNetErr(Call call, Response response, Exception e, String url, boolean isCache, int which) {
            stopSelf();
        }

        @Override
        public void onSuccess(String jsonStr, String module, boolean isCache, int which) {
            ZLog.i(module);
            ZLog.i(TAG, "check version json = " + jsonStr);

            JsonBase jsonBase;
            // A response body that is not valid JSON stops the service with no further work.
            try {
                jsonBase = JSONObject.parseObject(jsonStr, JsonBase.class);
            } catch (JSONException e) {
                stopSelf();
                return;
            }

            try {
                // Any code other than 200, or data that cannot be parsed into a VersionBean, also
                // stops the service, so versionBean is non-null below.
                switch (jsonBase.getCode()) {
                    case 200:
                        versionBean = JSONObject.parseObject(jsonBase.getData(), VersionBean.class);
                        break;
                    default:
                        stopSelf();
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
                return;
            }

            String currentVersionName = String.valueOf(VersionUtil.getCurrentVersionName(getApplicationContext()));
            ZLog.d(TAG, "current version name: " + currentVersionName);
            ZLog.d(TAG, "newest version name: " + versionBean.getVersion());

            // Version names are compared part by part, numerically where possible, so "1.10" sorts
            // above "1.9" and counts as newer.
            if (compareVersionNames(currentVersionName, versionBean.getVersion()) < 0) {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Integer.MAX_VALUE asks for every visible running service. The match is on the
                // exact class-name string, so renaming UpdateService would stop this check from
                // matching.
                List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
                // 更新服务已在运行时不再弹出更新提示
                for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                    if ("com.ixvivel.bsxw.service.UpdateService".equals(serviceInfo.service.getClassName())) {
                        stopSelf();
                        return;
                    }
                }
                Intent intent = new Intent(getApplicationContext(), UpdateDialogActivity.class);
                intent.putExtra("version", versionBean);
                // NEW_TASK is needed because the activity is started from a service context rather
                // than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            } else {
                stopSelf();
            }
        }
    };

    /**
     * Reads of the device fields are wrapped so that a failure there still sends the request with
     * the parameters already added. The "" + concatenation turns a null field into the text
     * "null".
     */
    private void checkNewVersion() {
        RequestParams params = new RequestParams();

        params.put("app", "bsxw");
        try {
            params.put("model", "" + PhoneInfo.getInstance(this).model);
            params.put("osversion", "" + PhoneInfo.getInstance(this).osVersion);
            params.put("sdkversion", "" + PhoneInfo.getInstance(this).sdkVersion);
        } catch (Exception e) {
        }

        // Signing is applied after every parameter has been added; any parameter put after this
        // line would not pass through it.
        params = OkHttpUtils.customSignRequestParamsBSXW(params);
        OkHttpUtils.postCustomFixedParams(getString(R.string.server_url) + "/api/common/check_version", params, 0, callBack);
    }

    /**
     * Returns a negative number when a is older than b, zero when they are equal, and a positive
     * number when a is newer. Missing parts count as "0", so "1.2" equals "1.2.0". A part that
     * does not parse as a long on either side is compared as text: "1.0a" against "1.0b" compares
     * "0a" with "0b", giving a is older.
     */
    private static int compareVersionNames(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                // Parts are compared as longs, so values up to Long.MAX_VALUE work. Example:
                // comparing "2.10" with "2.9", the first parts are 2 and 2, and the second parts
                // 10 and 9 give a positive result.
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The check starts only from onCreate, so repeated startService calls while the service is
        // alive do not run it again.
        checkNewVersion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZLog.d(TAG, "stopCheckVersionService");
    }
}
