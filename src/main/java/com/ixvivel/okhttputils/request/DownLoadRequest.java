/*
 * Builds a GET for a file download with the params appended to the URL as a query string; the
 * callback, such as FileCallBack, stores the body.
 */
package com.ixvivel.okhttputils.request;

import com.ixvivel.okhttputils.utils.OkHttpUtils;

import okhttp3.Request;

/**
 * 下载请求，以get方式取文件
 */
public class DownLoadRequest extends BaseRequest<DownLoadRequest> {

    public DownLoadRequest(String url) {
        super(url);
    }

    /** 拼上参数的网址 */
    public String getUrl() {
        return OkHttpUtils.getUrlWithQueryString(url, params);
    }

    @Override
    protected Request.Builder generateRequest() {
        return new Request.Builder().url(getUrl()).get();
    }
}
