/*
 * Builds a plain GET whose params are appended to the URL as a query string.
 */
package com.ixvivel.okhttputils.request;

import com.ixvivel.okhttputils.utils.OkHttpUtils;

import okhttp3.Request;

/**
 * get请求，参数拼在网址后
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    /** flag不影响请求 */
    public GetRequest(String url, boolean flag) {
        super(url);
    }

    /** 拼上参数的网址 */
    public String getUrl() {
        return OkHttpUtils.getUrlWithQueryString(url, params);
    }

    @Override
    protected Request.Builder generateRequest() {
        // The full URL is built on each call, so params added later are included.
        return new Request.Builder().url(getUrl()).get();
    }
}
