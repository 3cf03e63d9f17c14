// Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the shared message, its media object and its thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public final void setThumbImage(Bitmap bitmap) {
        thumbData = WXImageObject.toBytes(bitmap);
    }
}
