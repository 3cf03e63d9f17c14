// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.download.DownloadHandler): receives DownloadApk's reports on the main thread: what 1 = percent done in arg1 (logged), -1 = an error text in obj (shown as a toast).
package com.yixia.weibo.sdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class DownloadHandler extends Handler {

    private final DownloadApk apk;

    public DownloadHandler(DownloadApk apk) {
        super(Looper.getMainLooper());
        this.apk = apk;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Log.d("DownloadApk", "progress " + msg.arg1 + "%");
        } else if (msg.what == -1 && apk.context != null) {
            Toast.makeText(apk.context, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
        }
    }
}
