/*
 * Gives one shared instance, built under a class lock the first time getInstance finds none and
 * returned on every later call.
 */
package com.ixvivel.libs.share;

public class PublicShareTools extends BaseShareTools {

    // 公共分享
    private static PublicShareTools instance = null;

    public static PublicShareTools getInstance() {
        if (instance == null) {
            synchronized (PublicShareTools.class) {
                if (instance == null) {
                    instance = new PublicShareTools();
                }
            }
        }
        return instance;
    }

}
