// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.VoiceObject): a shared voice with its data links and duration.
package com.sina.weibo.sdk.api;

public class VoiceObject extends BaseMediaObject {

    public String defaultText;
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
