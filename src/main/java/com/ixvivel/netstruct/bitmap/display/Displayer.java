/*
 * Puts bitmaps into an ImageView: one method for a finished load using the display config, one for
 * a failed load.
 */
package com.ixvivel.netstruct.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixvivel.netstruct.bitmap.core.BitmapDisplayConfig;

public interface Displayer {

    public void loadCompletedisplay(ImageView imageView, Bitmap bitmap,
            BitmapDisplayConfig config);

    public void loadFailDisplay(ImageView imageView, Bitmap bitmap);
}
