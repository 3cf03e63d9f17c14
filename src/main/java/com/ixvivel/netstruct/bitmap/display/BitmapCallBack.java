/*
 * Receives a loaded bitmap together with the URL it came from.
 */
package com.ixvivel.netstruct.bitmap.display;

import android.graphics.Bitmap;

public interface BitmapCallBack {
    public void onComplete(String url, Bitmap bitmap);
}
