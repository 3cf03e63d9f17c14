/*
 * Receives request events together with the integer what, which identifies the request;
 * FlagCallback forwards each of its callbacks here unless disableListener returns true. Errors and
 * successes also carry the URL and whether the data came from cache.
 */
package com.ixvivel.okhttputils.callback;

import android.support.annotation.Nullable;

import com.ixvivel.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 默认回调监听器
 */
public interface CallBackListener {
    boolean disableListener();//是否屏蔽监听器

    void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int what);

    void handleNetErr(Call call, @Nullable Response response, @Nullable Exception exception, String url, boolean isCache, int what);

    void onAfter(@Nullable String t, Call call, Response response, @Nullable Exception e, int what);

    void onBefore(BaseRequest request, int what);

    void onSuccess(String t, String url, boolean isCache, int what);//isCache是否为缓存数据

    void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int what);
}
