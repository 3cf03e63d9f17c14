/*
 * Singleton that passes share success or failure on to one registered ShareInterface.
 */
package com.ixvivel.libs.share;

// 分享成功或失败后回调通知界面
public class ShareCallBack {

    private ShareCallBack() {

    }

    private static ShareCallBack instance = null;

    public static ShareCallBack getInstance() {
        if (instance == null) {
            synchronized (ShareCallBack.class) {
                if (instance == null) {
                    instance = new ShareCallBack();
                }
            }
        }
        return instance;
    }

    private ShareInterface shareInterface;

    /**
     * Only one listener is held: registering again replaces the previous one, and null stops
     * delivery.
     */
    public void setShareCallBackListener(ShareInterface shareInterface) {
        this.shareInterface = shareInterface;
    }

    /**
     * Results that arrive while no listener is set are dropped.
     */
    public void CallBackSucceed() {
        if (shareInterface != null)
            shareInterface.shareSucceed();
    }

    public void CallBackErr() {
        if (shareInterface != null)
            shareInterface.shareErr();
    }

}
