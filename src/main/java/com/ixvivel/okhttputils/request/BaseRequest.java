/*
 * Base of all requests: holds the URL, a cancel tag and parameters, builds an OkHttp request
 * through the subclass and runs it asynchronously on the OkHttpUtils client. execute() posts
 * onBefore, applies the common headers and enqueues the call. On the network thread a failure, a
 * non-2xx status or a parse error becomes onError then onAfter, and a parsed result becomes
 * onResponse then onAfter, each posted to the delivery handler. R is the concrete subclass, so the
 * fluent setters return that type.
 */
package com.ixvivel.okhttputils.request;

import android.os.Handler;

import com.ixvivel.okhttputils.callback.AbsCallback;
import com.ixvivel.okhttputils.model.RequestHeaders;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求的基类：参数、标识，经OkHttpUtils的client发出，回调都在主线程
 */
public abstract class BaseRequest<R extends BaseRequest> {

    protected String url;
    protected Object tag;
    /**
     * Filled only through params(); subclasses read it when building the request.
     */
    protected RequestParams params = new RequestParams();

    public BaseRequest(String url) {
        this.url = url;
    }

    /** 添加参数，值为null的参数不发送 */
    @SuppressWarnings("unchecked")
    public R params(RequestParams params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                // Entries with a null value are dropped here, so form and query builders never get
                // a null.
                if (entry.getValue() != null) this.params.put(entry.getKey(), entry.getValue());
            }
            // Files are copied as given; PostRequest skips entries whose file is null.
            this.params.fileParamsMap.putAll(params.fileParamsMap);
        }
        // Casts to the subclass type so calls can be chained.
        return (R) this;
    }

    /** 请求标识，OkHttpUtils.cancelTag按它取消 */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** 生成具体的请求 */
    protected abstract Request.Builder generateRequest();

    public <T> void execute(final AbsCallback<T> callback) {
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        // onBefore is only posted, so it runs on the delivery handler later and may run after the
        // request has started.
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(BaseRequest.this);
            }
        });
        // The tag lets OkHttp find this call again for cancelling.
        Request.Builder builder = generateRequest().tag(tag);
        RequestHeaders commonHeader = OkHttpUtils.getInstance().getCommonHeader();
        if (commonHeader != null) {
            for (Map.Entry<String, String> entry : commonHeader.headersMap.entrySet()) {
                // header() replaces any value of the same name, so common headers win over ones
                // set by generateRequest.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response reached us, so the response argument is null.
                sendFailResult(delivery, callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx answer is not parsed; the body is closed and the status is reported as
                // an IOException together with the response.
                if (!response.isSuccessful()) {
                    response.close();
                    sendFailResult(delivery, callback, call, response,
                            new IOException("server answered " + response.code()));
                    return;
                }
                try {
                    // Parsing runs on the OkHttp thread, so callbacks can do blocking work such as
                    // writing a file.
                    T t = callback.parseNetworkResponse(response);
                    sendSuccessResult(delivery, callback, call, response, t);
                } catch (Exception e) {
                    sendFailResult(delivery, callback, call, response, e);
                } finally {
                    // The response is closed after parsing, so the response later passed to
                    // callbacks has a closed body; only its status and headers can be used.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts onError then onAfter with a null result, in that order.
     */
    private <T> void sendFailResult(Handler delivery, final AbsCallback<T> callback, final Call call,
                                    final Response response, final Exception e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                callback.onAfter(null, call, response, e);
            }
        });
    }

    /**
     * Posts onResponse then onAfter with the same result, in that order.
     */
    private <T> void sendSuccessResult(Handler delivery, final AbsCallback<T> callback, final Call call,
                                       final Response response, final T t) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(t);
                callback.onAfter(t, call, response, null);
            }
        });
    }
}
