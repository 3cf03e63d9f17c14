// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.MusicObject): a shared music with its data links and duration.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {

    public String defaultText;
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
