// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.ImageObject): a shared image, kept as encoded bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = toBytes(bitmap);
    }
}
