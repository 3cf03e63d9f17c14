/*
 * Reads the whole response body as one String on the network thread and hands it to onResponse.
 */
package com.ixvivel.okhttputils.callback;

import okhttp3.Response;

/**
 * 返回String类型数据
 */
public abstract class StringCallback extends AbsCallback<String> {

    public StringCallback() {
    }

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
