// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): there is no push service here, so nothing arrives by itself and no client id is ever issued; a push reaches the app only as the SDK's broadcast to GeTuiPushReceiver, which a run or test sends itself.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** No push service can be started here, so initialising connects nothing. */
    public void initialize(Context context) {
    }

    /** No push service has registered this device, so there is no client id. */
    public String getClientid(Context context) {
        return null;
    }

    /** With no push service connected the feedback cannot be delivered. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return false;
    }
}
