package com.ixvivel.bsxw.wxapi;

import android.content.Context;

/**
 * The WeChat helper (login, share) of libs.share under the name the app's screens use.
 */
public class WXUtil extends com.ixvivel.libs.share.wechat.WXUtil {

    /**
     * Adds nothing to the libs.share helper. It only gives that helper a name in this package.
     */
    public WXUtil(Context mContext) {
        super(mContext);
    }
}
