/*
 * Handler that executes Runnables on its Looper's thread. A UI_MESSAGE must carry a Runnable in
 * obj, which runs immediately; other codes are only logged.
 */
package com.ixvivel.bsxw.utils.oss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvivel.libs.tools.ZLog;

public class UIDispatcher extends Handler {
    public static final int UI_MESSAGE = 1;

    public UIDispatcher(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UI_MESSAGE:
                ZLog.d("Recive","UIMessage");
                // A null obj fails at run, and a non-Runnable obj fails at this cast.
                Runnable runnable = (Runnable)msg.obj;
                runnable.run();
                break;
            default:
                ZLog.d("ReciveMessage",String.valueOf(msg.what));
                break;
        }
    }
}
