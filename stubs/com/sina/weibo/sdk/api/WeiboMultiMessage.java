// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): a message of text, image and one media object shared together.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
