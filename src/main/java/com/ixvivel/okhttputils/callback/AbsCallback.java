package com.ixvivel.okhttputils.callback;

import android.support.annotation.Nullable;

import com.ixvivel.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调的基类：parseNetworkResponse在网络线程执行，其余方法都在主线程回调
 */
public abstract class AbsCallback<T> {

    /** 请求发出前 */
    public void onBefore(BaseRequest request) {
    }

    /** 在网络线程把响应转成需要的数据 */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** 请求成功 */
    public abstract void onResponse(T t);

    /** 请求失败：response为null表示没有收到响应，不为null表示服务器返回了错误 */
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
    }

    /** 成功或失败之后都会回调 */
    public void onAfter(@Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
    }

    /** 上传进度 */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    /** 下载进度 */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
