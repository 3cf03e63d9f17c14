/*
 * Extends RemoteViews with a Drawable that callers can store and read back beside the inherited
 * layout; the Parcel constructor leaves that Drawable null.
 */
package com.ixvivel.libs.views;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.widget.RemoteViews;

public class MyRemoteViews extends RemoteViews {
    public MyRemoteViews(String packageName, int layoutId) {
        super(packageName, layoutId);
    }

    public MyRemoteViews(Parcel parcel) {
        super(parcel);
    }

    private Drawable drawable;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
