// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest): a share of a single-object WeiboMessage.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;
}
