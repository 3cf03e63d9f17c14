/*
 * Adapts StringCallback events to a shared CallBackListener, adding the request tag, URL and cache
 * flag that are fixed at construction. Each override forwards an event only when a listener is set
 * and disableListener returns false. onError maps to handleNetErr and onResponse maps to
 * onSuccess.
 */
package com.ixvivel.okhttputils.callback;

import com.ixvivel.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 直接返回String类型数据并有CallBackListener内部回调
 */
public class FlagCallback extends StringCallback {

    private int what;//请求标识
    private String url;//请求的url
    private boolean isCache;//是否为缓存请求
    /**
     * May be null, in which case every callback is ignored.
     */
    private CallBackListener listener;//外部回调

    public FlagCallback(int what, String url, boolean isCache, CallBackListener listener) {
        super();
        this.what = what;
        this.url = url;
        this.isCache = isCache;
        this.listener = listener;
    }

    @Override
    public void onBefore(BaseRequest request) {
        // disableListener is checked on each event rather than once, so a listener can mute itself
        // partway through a request.
        if (listener != null && !listener.disableListener()) listener.onBefore(request, what);
    }

    @Override
    public void onAfter(String t, Call call, Response response, Exception e) {
        if (listener != null && !listener.disableListener()) listener.onAfter(t, call, response, e, what);
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        if (listener != null && !listener.disableListener()) listener.handleNetErr(call, response, e, url, isCache, what);
    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
        if (listener != null && !listener.disableListener()) listener.upProgress(currentSize, totalSize, progress, networkSpeed, what);
    }

    @Override
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
        if (listener != null && !listener.disableListener()) listener.downloadProgress(currentSize, totalSize, progress, networkSpeed, what);
    }

    @Override
    public void onResponse(String s) {
        if (listener != null && !listener.disableListener()) listener.onSuccess(s, url, isCache, what);
    }
}
