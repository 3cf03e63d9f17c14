/*
 * Downloads an APK update in a background service and opens the system installer once the file is
 * complete. onStartCommand checks the extras and installs at once if a file of the expected size
 * already exists. Otherwise it starts a DownLoadTaskInfo on a new thread. A one-second Timer
 * pauses or resumes that download with network state and copies its progress into a custom
 * notification. onDownFinished launches the installer and clears the saved resume keys. The
 * finish-all broadcast saves those keys, pauses the download and stops the service.
 */
package com.ixvivel.bsxw.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ixvivel.bsxw.R;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.libs.tools.SDCardHelper;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.update.DownFinishedListener;
import com.ixvivel.libs.update.DownLoadTaskInfo;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 服务：应用升级
 */
public class UpdateService extends Service implements DownFinishedListener {

    Notification updateNotification;
    NotificationManager updateNotificationManager;
    PendingIntent updataPendingIntent;
    String requestUrl;
    String savePath;
    String saveName;
    /**
     * Serves as both the notification id and the suffix of the "updating" preference key.
     */
    int downloadid;
    /**
     * Expected APK size in bytes; a missing extra reads as 0.
     */
    int apkSize;
    /**
     * An animation resource used as the status bar icon while downloading.
     */
    int icon = R.anim.anim_app_download;
    RemoteViews contentView;
    private Timer timer;
    /**
     * The current download. A new start command pauses the old one before replacing it.
     */
    private DownLoadTaskInfo task;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            this.unregisterReceiver(receiverFinish);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets a finish-all broadcast save resume state and stop this service.
        registerReceiver(receiverFinish, new IntentFilter("intent_action_finish_all"));
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each rejected start shows a toast and stops the service. The checks run in order, so a
        // missing SD card is reported before a missing intent.
        if (!SDCardHelper.isSDCardAvailable()) {
            ToastUtil.showToastShort(getApplicationContext(), "内存卡不可用");
            stopSelf();
        } else if (intent == null) {
            ToastUtil.showToastShort(getApplicationContext(), "下载错误");
            stopSelf();
        } else if (intent.getExtras() == null) {
            ToastUtil.showToastShort(getApplicationContext(), "下载错误");
            stopSelf();
        } else {
            Bundle b = intent.getExtras();
            requestUrl = b.getString("requestUrl");
            downloadid = b.getInt("downloadid");
            savePath = b.getString("savePath");
            saveName = b.getString("saveName");
            apkSize = b.getInt("apkSize");
            // downloadid and apkSize default to 0 when absent, so only the three strings are
            // checked.
            if (requestUrl == null || savePath == null || saveName == null) {
                ToastUtil.showToastShort(getApplicationContext(), "下载错误");
                stopSelf();
            } else {
                File file = new File(savePath, saveName);
                // apkSize is widened to long for the comparison. A file of any other length, such
                // as a partial download, is fetched again instead of installed.
                if (file.exists() && apkSize == file.length()) {
                    Intent intent1 = new Intent();
                    // 执行动作
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setAction(Intent.ACTION_VIEW);
                    intent1.setDataAndType(Uri.fromFile(new File(savePath, saveName)), "application/vnd.android.package-archive");
                    startActivity(intent1);
                    stopSelf();
                } else {
                    // A repeated start pauses the download already running before a new task and
                    // listener take its place.
                    if (task != null) {
                        task.pauseTask();
                    }
                    task = new DownLoadTaskInfo(downloadid, requestUrl, savePath, savePath, saveName);
                    task.registerDownFinishedListener(this);
                    updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    updateNotification = new Notification();
                    // 设置下载过程中，状态栏的通知图标
                    updateNotification.icon = icon;
                    updateNotification.when = System.currentTimeMillis();
                    // receiverFinish sets this flag when a download is interrupted, so the ticker
                    // says the download is continuing.
                    if (SPHelper.make(getApplicationContext()).getBooleanData("updating" + downloadid, false)) {
                        updateNotification.tickerText = "继续下载新版本";
                    } else {
                        updateNotification.tickerText = "开始下载新版本";
                    }
                    updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // 下载过程中，不用处理通知事件
                    updataPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
                    contentView = new RemoteViews(getPackageName(), R.layout.notification_app_download);
                    contentView.setTextViewText(R.id.notificationTitle, "下载:" + saveName);
                    contentView.setTextViewText(R.id.notificationPercent, "0%");
                    contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
                    updateNotification.contentView = contentView;
                    updateNotification.contentIntent = updataPendingIntent;
                    updateNotificationManager.notify(downloadid, updateNotification);
                    // Cancelling the old timer leaves only one poller updating the notification.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // Runs every 1000 ms on the Timer's own thread, starting at once. While
                    // offline it pauses the task. While online it resumes a task in state 2 and
                    // pushes the progress, truncated by the int cast.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (NetworkUtil.isConnected(getApplicationContext())) {
                                if (task.getState() == 2) {
                                    task.toBeContinue();
                                }
                                int percent = (int) task.getSchedule();
                                contentView.setTextViewText(R.id.notificationPercent, percent + "%");
                                contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
                                updateNotificationManager.notify(downloadid, updateNotification);
                            } else {
                                task.pauseTask();
                            }
                        }
                    }, 0, 1000);
                    // The download runs on its own thread, so onStartCommand returns without
                    // waiting for it.
                    new Thread() {
                        @Override
                        public void run() {
                            task.startTask();
                        }
                    }.start();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDownFinished() {
        // Opens the installer on a file URI built from the saved path and name.
        Intent intent = new Intent();
        // 执行动作
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(savePath, saveName)), "application/vnd.android.package-archive");
        startActivity(intent);
        if (updateNotificationManager != null) {
            updateNotificationManager.cancel(downloadid);
        }
        if (timer != null) {
            timer.cancel();
        }
        // Clearing these keys means the next start is not shown as a resumed download.
        SPHelper.make(getApplicationContext()).setBooleanData("updating" + downloadid, false);
        SPHelper.make(getApplicationContext()).setStringData("update_url", "");
        SPHelper.make(getApplicationContext()).setStringData("update_path", "");
        SPHelper.make(getApplicationContext()).setStringData("update_name", "");
        stopSelf();
    }

    private BroadcastReceiver receiverFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // Saves what a later run needs to resume, under the same keys onDownFinished clears,
            // plus apk_size.
            if (task != null) {
                SPHelper.make(getApplicationContext()).setBooleanData("updating" + downloadid, true);
                SPHelper.make(getApplicationContext()).setStringData("update_url", requestUrl);
                SPHelper.make(getApplicationContext()).setStringData("update_path", savePath);
                SPHelper.make(getApplicationContext()).setStringData("update_name", saveName);
                SPHelper.make(getApplicationContext()).setIntData("apk_size", apkSize);
                task.pauseTask();
            }
            if (updateNotificationManager != null) {
                updateNotificationManager.cancel(downloadid);
                updateNotificationManager = null;
            }
            stopSelf();
        }
    };
}
