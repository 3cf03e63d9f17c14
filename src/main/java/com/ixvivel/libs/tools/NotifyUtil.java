/*
 * Posts Android notifications of several styles under one fixed ID, using one shared compat
 * builder owned by a process-wide singleton. Each public send method first compares the current
 * time with the last send time stored under "showNotifityTime" and does nothing if less than 2000
 * ms have passed. It then fills the builder through a setCompatBuilder overload, adds its own
 * style or view, and posts. setCompatBuilder plays the default notification sound and vibrates
 * directly, gated by the stored notify, sound and shake settings. Builder state left by one call,
 * such as the content intent, carries into later calls unless overwritten.
 */
package com.ixvivel.libs.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.RemoteViews;

import com.ixvivel.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class NotifyUtil {
	/**
	 * Taken once when the singleton is built, so every PendingIntent made here shares this request
	 * code; with FLAG_UPDATE_CURRENT, a later intent for the same target replaces the earlier
	 * one's extras.
	 */
	int requestCode = (int) SystemClock.uptimeMillis();// 返回开机时到现在经过的毫秒数
	/**
	 * UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent instead of keeping
	 * the old ones; IMMUTABLE keeps the receiving side from filling in or changing the intent.
	 */
	private static final int FLAG = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	private NotificationManager nm;
	private Notification notification;
	private Notification.Builder nBuilder;
	private Context mContext;
	private static NotifyUtil mInstance = null;
	/**
	 * Every post uses this ID, so each new notification from this class replaces the one already
	 * shown.
	 */
	private int NOTIFICATION_ID = 1;
	private final int LARGEICON=R.drawable.ic_logo_96;

	private final int SMALLICON1=R.drawable.ic_logo_48;
	private final int SMALLICON2=R.drawable.ic_logo_48_statusbar;

	private android.support.v4.app.NotificationCompat.Builder cBuilder;
	/**
	 * Kept so each send can restore the default large icon after sendNotityForLikeWeChat swaps in
	 * its own.
	 */
	private Bitmap mLargeIcon;

	/**
	 * The shared compat builder is built once, with the small and large icons. Later sends reuse
	 * it; each send resets the style and large icon, but a content intent set by one send stays
	 * on it for the next.
	 */
	private NotifyUtil(Context context) {
		mContext = context;
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		cBuilder = new android.support.v4.app.NotificationCompat.Builder(
				mContext);
		cBuilder.setSmallIcon(getNotifityicon());
		BitmapFactory.Options opt=new BitmapFactory.Options();
		// Lets the decoder scale the drawable to the screen density.
		opt.inScaled=true;
		Bitmap bp = BitmapFactory.decodeResource(mContext.getResources(),
				LARGEICON,opt);
		mLargeIcon = bp;
		cBuilder.setLargeIcon(bp);


	}

	/**
	 * The first caller's context is kept for the life of the process; later calls return that
	 * instance and ignore their context argument.
	 */
	public static NotifyUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NotifyUtil(context);
		}
		return mInstance;
	}


	/**
	 * Both the shared builder and the per-call builders take their small icon from here, so every
	 * posted notification shows the same one.
	 */
	public int getNotifityicon() {//5.0及以上使用状态栏专用图标
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= 21) {
			return SMALLICON2;
		}else {
			return SMALLICON1;
		}
	}

	/**
	 * ticker :显示在状态栏上的Notification的文字
	 */
	private void setCompatBuilder(Intent notifityIntent, String ticker,
											 String title, String text, boolean ismax) {
		PendingIntent pIntent;
		// With a null intent the content intent already on the shared builder from an earlier send
		// stays in place.
		if (notifityIntent != null) {
			// setFlags replaces any flags the caller had set on the intent rather than adding to
			// them.
			notifityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pIntent = PendingIntent.getActivity(mContext, requestCode,
					notifityIntent, FLAG);
			cBuilder.setContentIntent(pIntent);
		}
		cBuilder.setTicker(ticker);
		cBuilder.setContentTitle(title);
		cBuilder.setContentText(text);
		cBuilder.setWhen(System.currentTimeMillis());
		cBuilder.setAutoCancel(true);
		cBuilder.setPriority(Notification.PRIORITY_MAX);
		// Clears any Inbox or BigPicture style and restores the default icon left by an earlier
		// styled send.
		cBuilder.setStyle(null);
		cBuilder.setLargeIcon(mLargeIcon);
		// No default sound flag is set; the sound is played directly through Ringtone below, and
		// vibration happens both directly and through DEFAULT_VIBRATE.
		int defaults = 0;
		if (isNotifyOn() && isNotifyDaytime()) {
			// Unset settings read as true, so sound and vibration are on until the user turns them
			// off.
			if (SPHelper.make(mContext).getBooleanData("settingSound", true)) {
				Uri notification = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(
						mContext.getApplicationContext(), notification);
				// Plays as soon as the builder is filled, not when the notification appears, so a
				// caller that fills the builder but posts another notification still gets the
				// sound.
				r.play();
			}
			if (SPHelper.make(mContext).getBooleanData("settingShake", true)) {
				defaults |= Notification.DEFAULT_VIBRATE;
				Vibrator vibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			}
		}
		cBuilder.setDefaults(defaults);
	}

	/**
	 * Works like the Intent overload but sets the given PendingIntent unconditionally, so a null
	 * argument clears the previous content intent.
	 */
	private void setCompatBuilder(PendingIntent pIntent, String ticker,
								  String title, String text, boolean ismax) {
		cBuilder.setContentIntent(pIntent);
		cBuilder.setStyle(null);
		cBuilder.setLargeIcon(mLargeIcon);
		cBuilder.setTicker(ticker);
		cBuilder.setContentTitle(title);
		cBuilder.setContentText(text);
		cBuilder.setWhen(System.currentTimeMillis());
		if (ismax) {
			cBuilder.setPriority(Notification.PRIORITY_MAX);
		}
		cBuilder.setAutoCancel(true);
		cBuilder.setPriority(Notification.PRIORITY_MAX);

		int defaults = 0;
		if (isNotifyOn() && isNotifyDaytime()) {
			if (SPHelper.make(mContext).getBooleanData("settingSound", true)) {
				Uri notification = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(
						mContext.getApplicationContext(), notification);
				r.play();
			}
			if (SPHelper.make(mContext).getBooleanData("settingShake", true)) {
				defaults |= Notification.DEFAULT_VIBRATE;
				Vibrator vibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			}
		}
		cBuilder.setDefaults(defaults);
	}

	/**
	 * 发送通知（先清除已有通知，两秒内只发送一次）
	 */
	@SuppressLint("NewApi")
	public void sendNotity(Intent notifityIntent, String ticker, String text) {
		// For example, a stored time of 10,000 and a current time of 11,500 gives 1,500, under
		// 2,000, so the call is dropped; the default of 0 lets the first send through.
		if (System.currentTimeMillis()
				- SPHelper.make(mContext).getLongData("showNotifityTime", 0) >= 2000) {
			// Cancels every notification this app has posted before posting the new one.
			clear();
			setCompatBuilder(notifityIntent, ticker, ticker, text, false);
			notification = cBuilder.build();
			nm.notify(NOTIFICATION_ID, notification);
			// Here the time is recorded after posting; the other send methods record it before
			// building, so in either case the 2-second window starts at this send.
			SPHelper.make(mContext).setLongData("showNotifityTime",
					System.currentTimeMillis());
		}
	}

	/**
	 * 系统自带消息提示
	 */

	@SuppressLint("NewApi")
	public void sendNotityForSystem(Intent notifityIntent, String ticker,
									String text) {
		if (System.currentTimeMillis()
				- SPHelper.make(mContext).getLongData("showNotifityTime", 0) >= 2000) {
			SPHelper.make(mContext).setLongData("showNotifityTime",
					System.currentTimeMillis());
			// The ticker doubles as the title.
			setCompatBuilder(notifityIntent, ticker, ticker, text, false);
			sentNotify();
		}
	}

	/**
	 * 自定义布局的通知
	 */
	@SuppressLint("NewApi")
	public void sendNotityForCustomView(RemoteViews customView,
										Intent notifityIntent, String ticker) {
		if (System.currentTimeMillis()
				- SPHelper.make(mContext).getLongData("showNotifityTime", 0) >= 2000) {
			SPHelper.make(mContext).setLongData("showNotifityTime",
					System.currentTimeMillis());
			RemoteViews mRemoteViews = customView;
			// Title and text stay null because the custom layout supplies the visible content.
			setCompatBuilder(notifityIntent, ticker, null, null, false);
			notification = cBuilder.build();
			// Replaces the built notification's content view after build, so the layout set here
			// is what is shown.
			notification.contentView = mRemoteViews;
			nm.notify(NOTIFICATION_ID, notification);
		}
	}
	/**
	 * 仿微信：显示最新几条消息的样式
	 * InboxStyle 的内容由 addLine 逐条添加，setSummaryText() 用于设置小尾巴
	 * @param notifityIntent
	 * @param largeIcon
	 * @param messageList
	 * @param ticker
	 * @param title
	 * @param text
     */
	@SuppressLint("NewApi")
	public void sendNotityForLikeWeChat(Intent notifityIntent, int largeIcon,
										ArrayList<String> messageList, String ticker, String title,
										String text) {
		if (System.currentTimeMillis()
				- SPHelper.make(mContext).getLongData("showNotifityTime", 0) >= 2000) {
			SPHelper.make(mContext).setLongData("showNotifityTime",
					System.currentTimeMillis());
			setCompatBuilder(notifityIntent, ticker, title, text, false);
			// Decoded on every call; setCompatBuilder has just put the default icon back, so this
			// one applies only to this send.
			Bitmap bp = BitmapFactory.decodeResource(mContext.getResources(),
					largeIcon);
			cBuilder.setLargeIcon(bp);
			// Keeps the defaults set in setCompatBuilder, so sound and vibration follow the
			// user's settings.
			cBuilder.setAutoCancel(true);
			android.support.v4.app.NotificationCompat.InboxStyle inboxStyle = new android.support.v4.app.NotificationCompat.InboxStyle();
			for (String msg : messageList) {
				inboxStyle.addLine(msg);
			}
			// For example, three messages and the title "Chat" give the summary "[3条]Chat".
			inboxStyle.setSummaryText("[" + messageList.size() + "条]" + title);
			cBuilder.setStyle(inboxStyle);
			sentNotify();
		}
	}

	/**
	 * 多行文本通知（4.1 以上使用 BigTextStyle）
	 */
	public void sendNotityForMoreLine(Intent notifityIntent, String ticker,
			String text) {
		if (System.currentTimeMillis()
				- SPHelper.make(mContext).getLongData("showNotifityTime", 0) >= 2000) {
			SPHelper.make(mContext).setLongData("showNotifityTime",
					System.currentTimeMillis());
			// Below API 16 this posts the same plain notification as sendNotity, without
			// repeating its time check.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				clear();
				setCompatBuilder(notifityIntent, ticker, ticker, text, false);
				sentNotify();
			} else {
				// The sound and vibration from this call still happen even though the compat
				// builder is not posted on this path.
				setCompatBuilder(notifityIntent, ticker, ticker, text, true);
				// BigTextStyle is built on a new framework builder, which is given its own content
				// intent and auto-cancel. The shared compat builder is filled above but not
				// posted here.
				nBuilder = new Notification.Builder(mContext);
				nBuilder.setSmallIcon(getNotifityicon());
				if (notifityIntent != null) {
					nBuilder.setContentIntent(PendingIntent.getActivity(mContext, requestCode,
							notifityIntent, FLAG));
				}
				nBuilder.setAutoCancel(true);
				nBuilder.setContentTitle(ticker);
				nBuilder.setContentText(text);
				// HIGH rather than the MAX used by the compat builder.
				nBuilder.setPriority(Notification.PRIORITY_HIGH);
				// The expanded view shows the full text, which the one-line content text may cut
				// off.
				notification = new Notification.BigTextStyle(nBuilder)
						.bigText(text).build();
				nm.notify(NOTIFICATION_ID, notification);
			}
		}
	}

	/**
	 * 大图通知
	 * @param notifityIntent
	 * @param title
	 * @param text
	 * @param bigPicId
	 */
	@SuppressLint("NewApi")
	public void sendNotityForBigPic(Intent notifityIntent, String title,
			String text, int bigPicId) {
		if (System.currentTimeMillis()
				- SPHelper.make(mContext).getLongData("showNotifityTime", 0) >= 2000) {
			SPHelper.make(mContext).setLongData("showNotifityTime",
					System.currentTimeMillis());
			// The title is also used as the ticker; the text is set separately below.
			setCompatBuilder(notifityIntent, title, title, null, false);
			android.support.v4.app.NotificationCompat.BigPictureStyle picStyle;
			picStyle = new android.support.v4.app.NotificationCompat.BigPictureStyle();
			BitmapFactory.Options opt=new BitmapFactory.Options();
			opt.inScaled=true;
			// Decodes at half width and half height, so a 1080x720 picture becomes 540x360 and
			// uses about a quarter of the memory.
			opt.inSampleSize=2;
			Bitmap bitmap = BitmapFactory.decodeResource(
					mContext.getResources(), bigPicId,opt);

			picStyle.bigPicture(bitmap);
			// The same bitmap also replaces the large icon while the notification is expanded.
			picStyle.bigLargeIcon(bitmap);
			cBuilder.setContentText(text);
			cBuilder.setStyle(picStyle);
			sentNotify();
		}
	}

	/**
	 * 发送通知（使用传入的PendingIntent）
	 */
	@SuppressLint("NewApi")
	public void sendNotityForIntent(PendingIntent notifityIntent,
									String ticker, String text) {
		if (System.currentTimeMillis()
				- SPHelper.make(mContext).getLongData("showNotifityTime", 0) >= 2000) {
			SPHelper.make(mContext).setLongData("showNotifityTime",
					System.currentTimeMillis());
			// Only the ticker is set; title and text are cleared to null.
			setCompatBuilder(notifityIntent, ticker, null, null, false);
			notification = cBuilder.build();
			nm.notify(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * 智能提醒 只发送声音和震动
	 */
	@SuppressLint("NewApi")
	public void sendNotityOnlySoundAndVibrate() {
		if (System.currentTimeMillis()
				- SPHelper.make(mContext).getLongData("showNotifityTime", 0) >= 2000) {
			SPHelper.make(mContext).setLongData("showNotifityTime",
					System.currentTimeMillis());
			// Uses a builder of its own with only the small icon (required to post) and no text,
			// so the shared builder's content is left alone.
			android.support.v4.app.NotificationCompat.Builder newBuilder = new android.support.v4.app.NotificationCompat.Builder(
					mContext);
			newBuilder.setSmallIcon(getNotifityicon());
			newBuilder.setAutoCancel(true);
			newBuilder.setPriority(Notification.PRIORITY_MAX);
			// Sound and vibration are played directly here as in setCompatBuilder, gated by the
			// same settings.
			int defaults = 0;
			if (isNotifyOn() && isNotifyDaytime()) {
				if (SPHelper.make(mContext).getBooleanData("settingSound", true)) {
					Uri notification = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(
							mContext.getApplicationContext(), notification);
					r.play();
				}
				if (SPHelper.make(mContext).getBooleanData("settingShake", true)) {
					defaults |= Notification.DEFAULT_VIBRATE;
					Vibrator vibrator = (Vibrator) mContext
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
				}
			}
			cBuilder.setDefaults(defaults);
			Notification notification = newBuilder.build();
			// Posting under the shared ID replaces any notification from this class that is still
			// showing.
			nm.notify(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Builds from whatever state the shared builder holds, so it must follow a setCompatBuilder
	 * call and any style changes.
	 */
	private void sentNotify() {
		notification = cBuilder.build();
		nm.notify(NOTIFICATION_ID, notification);
	}

	// 清空
	public void clear() {
		// Cancels every notification of this app, not only NOTIFICATION_ID.
		nm.cancelAll();
	}

	/**
	 * An unset setting reads as true, so notifications are on by default.
	 */
	public boolean isNotifyOn() {
		// 允许接受通知
		return SPHelper.make(mContext).getBooleanData("settingNotify", true);
	}

	/**
	 * Always true, so only the notify setting gates sound and vibration.
	 */
	public boolean isNotifyDaytime() {
		return true;
	}
}
