// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.BaseResponse): the Weibo client's answer (errCode 0 ok, 1 cancel, 2 fail).
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {

    public int errCode;
    public String errMsg;
}
