// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.IWeiboHandler): where handleWeiboResponse delivers the Weibo client's answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
