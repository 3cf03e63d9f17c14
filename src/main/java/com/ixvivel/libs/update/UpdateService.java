/*
 * Downloads an APK update in the background and opens the package installer once the file is
 * complete. onStartCommand checks the extras and installs at once if a file of the expected size
 * is already saved. Otherwise it replaces any running task with a new DownLoadTaskInfo started on
 * its own thread. A notification keyed by downloadid and a one-second Timer share that task to
 * show progress and to pause or continue it with the network. The finish-all broadcast and
 * onDownFinished both tear this down: the first stores resume data in SPHelper, the second clears
 * it.
 */
package com.ixvivel.libs.update;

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

import com.ixvivel.R;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.libs.tools.SDCardHelper;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service implements DownFinishedListener {
	
	Notification updateNotification;
	NotificationManager updateNotificationManager;
	PendingIntent updataPendingIntent;
	RemoteViews contentView;
	
	
	int icon = R.anim.anim_app_download;// 这个参数是通知提示
	String saveName; // 保存的apk的文件名
	String savePath; // 保存到哪个目录
	String requestUrl; // 下载路径
	/**
	 * Expected length in bytes; an existing file counts as finished only when its length equals
	 * this value.
	 */
	int apkSize = 0;
	/**
	 * Also the notification id and the suffix of the "updating" preference key, so id 3 uses
	 * "updating3".
	 */
	int downloadid = 0;
	private DownLoadTaskInfo task;
	private Timer timer;

	/**
	 * Cancels polling first so the timer stops driving the task and notification. If a download
	 * was started, it stores its URL, path, name and size and sets the updating flag before
	 * pausing it, so the next start for this id shows the continue ticker.
	 */
	private BroadcastReceiver receiverFinish = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (task != null) {
				SPHelper.make(getApplicationContext()).setBooleanData(
						"updating" + downloadid, true); // 更新操作中
				SPHelper.make(getApplicationContext()).setStringData(
						"update_url", requestUrl);
				SPHelper.make(getApplicationContext()).setStringData(
						"update_path", savePath);
				SPHelper.make(getApplicationContext()).setStringData(
						"update_name", saveName);
				SPHelper.make(getApplicationContext()).setIntData("apk_size",
						apkSize);
				task.pauseTask();
			}

			if (updateNotificationManager != null) {
				updateNotificationManager.cancel(downloadid);
				updateNotificationManager = null;
			}

			stopSelf();
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiverFinish);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiverFinish, new IntentFilter(
				"intent_action_finish_all"));
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each rejected start shows a toast and stops the service before any download field is
		// assigned.
		if (!SDCardHelper.isSDCardAvailable()) {
			ToastUtil.showToastShort(getApplicationContext(), "内存卡不可用");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		if (intent == null) {
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		} else {
			if (intent.getExtras() == null) {
				ToastUtil.showToastShort(getApplicationContext(), "下载错误");
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
		}

		// 获取Intent中的参数
		Bundle bundle = intent.getExtras();

		requestUrl = bundle.getString("requestUrl");
		downloadid = bundle.getInt("downloadid");
		savePath = bundle.getString("savePath");
		saveName = bundle.getString("saveName");
		apkSize = bundle.getInt("apkSize");

		// All three strings are needed to build the task and the target File; apkSize and
		// downloadid read as 0 when absent from the bundle.
		if (requestUrl != null && savePath != null && saveName != null) {
		} else {
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		File apkFile = new File(savePath, saveName);
		// With apkSize 1024, a saved file of 1024 bytes goes straight to the installer, while a
		// 1000-byte file falls through to the download.
		if (apkFile.exists() && apkSize == apkFile.length()) {
			// 安装
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 执行动作
			i.setAction(android.content.Intent.ACTION_VIEW);
			// 执行的数据类型
			i.setDataAndType(Uri.fromFile(new File(savePath, saveName)),
					"application/vnd.android.package-archive");
			startActivity(i);
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		// A repeated start replaces the previous download: its timer is cancelled and its task
		// paused before the task field is overwritten.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.pauseTask();
		}

		// 开始去下载
		task = new DownLoadTaskInfo(downloadid, requestUrl, savePath, savePath,
				saveName);
		// Registering before the thread starts makes the task report completion to onDownFinished
		// on this service.
		task.registerDownFinishedListener(this);

        new Thread() {
            public void run() {
                task.startTask();
            }
        }.start();

		updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		// 设置通知提示 赋值当前的resID
		// 任务栏将会显示这个图标,在下载的过程中是一个动画效果以代表是在下载，当然还可以添加条件，提醒用户下载结果
		updateNotification.icon = icon;
		// 通知时间
		updateNotification.when = System.currentTimeMillis();
        // 判断是否在更新，然后再一次提示进度
		if (SPHelper.make(getApplicationContext()).getBooleanData(
                "updating" + downloadid, false)) {
			// The flag is set by the finish broadcast and cleared by onDownFinished, so true means
			// a download for this id was left unfinished.
			updateNotification.tickerText = "继续下载新版本";
		} else {
			updateNotification.tickerText = "开始下载新版本";
		}
		// 点击后自动清除通知
		updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		updataPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, new Intent(), 0);

		contentView = new RemoteViews(this.getPackageName(),
				R.layout.notification_app_download);
		contentView.setTextViewText(R.id.notificationTitle, "下载:" + saveName);
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		updateNotification.contentView = contentView;
		updateNotification.contentIntent = updataPendingIntent;
		updateNotificationManager.notify(downloadid, updateNotification);
        // 每秒刷新一次下载进度，断网时暂停下载
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs from time 0 every 1000 ms on the Timer's thread; with no network the task
                // is paused on each tick, and once the network is back a task in state 2 is
                // continued.
                if (NetworkUtil.isAvailable(getApplicationContext())) {
                    // 状态2：下载被中断，网络恢复后继续
                    if (task.getState() == 2) {
                        task.toBeContinue();
                    }
                    // The schedule is truncated, so 42.7 is shown as 42% on the 0 to 100 bar.
                    int percent = (int) task.getSchedule();
                    contentView.setTextViewText(
                            R.id.notificationPercent, percent
                                    + "%");
                    contentView.setProgressBar(
                            R.id.notificationProgress, 100, percent,
                            false);
                    updateNotificationManager.notify(downloadid,
                            updateNotification);
                } else {
                    task.pauseTask();
                }
            }
        }, 0, 1000);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Called by the task when it completes; it removes the progress notification, stops polling
	 * and clears the updating flag and stored URL, path and name before stopping the service.
	 */
	@Override
	public void onDownFinished() {
		// 安装文件
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行动作
		i.setAction(android.content.Intent.ACTION_VIEW);
		// 执行的数据类型
		i.setDataAndType(Uri.fromFile(new File(savePath, saveName)),
				"application/vnd.android.package-archive");
		startActivity(i);
		// 取消通知
		if (updateNotificationManager != null) {
			updateNotificationManager.cancel(downloadid);
		}
		if (timer != null) {
			timer.cancel();
		}
		SPHelper.make(getApplicationContext()).setBooleanData(
				"updating" + downloadid, false);
		SPHelper.make(getApplicationContext()).setStringData("update_url", "");
		SPHelper.make(getApplicationContext())
				.setStringData("update_path", "");
		SPHelper.make(getApplicationContext()).setStringData("update_name", "");
		stopSelf();
	}
}
