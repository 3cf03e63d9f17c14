/*
 * Runs a press-to-record voice message flow. On touch down it vibrates and shows a centred popup
 * with a progress bar. 100 ms later it starts the Recorder and a 100 ms loop that swaps the
 * amplitude image. startStopRecorderHandler evaluates the stop result 300 ms later: the result
 * code picks a popup state or toast, and only success hands the file path and length to
 * SendToNetListener. All handlers share the popup view fields, so makeRecorderPopWindow must run
 * before any visibility method. After releaseResource the recorder, player and views are null, so
 * the object should not be used again.
 */
package com.ixvivel.libs.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ixvivel.R;
import com.ixvivel.libs.tools.ToastUtil;

public class RecorderHandle {
	ImageView popWindowAmplituleIv = null;
	LinearLayout popWindowAmplituleLayout = null;
	LinearLayout popWindowTooSortLayout = null;
	LinearLayout popWindowCancleLayout = null;
	ProgressBar popWindowBar = null;
	PopupWindow popWindow = null;
	View popWindowView = null;
	Recorder recorder = null;
	RecorderPlayer player = null;
	private SendToNetListener listener;
	Vibrator vibrator = null;
	Context context = null;
	String uid_fromid; // 用于区分录音文件的id;
	String recorderId; // 录音文件的id;

	Handler handlerRecorderAmplitude = new Handler();
	/**
	 * Polls amplitude every 100 ms by reposting itself, and stops reposting once
	 * getMeidaRecorderState returns false; releaseResource also removes any pending run.
	 */
	Runnable runnableRecorderAmplitude = new Runnable() {

		@Override
		public void run() {
			if (recorder.getMeidaRecorderState()) {
				updatePopwindowImage(recorder.getRecorderAmplitude());
				handlerRecorderAmplitude.postDelayed(
						runnableRecorderAmplitude, 100);
			}
		}
	};

	Handler handlerPopWindow = new Handler();
	/**
	 * Dismisses the popup; posted 600 ms after a too-short result so that notice stays on screen
	 * briefly.
	 */
	Runnable runnablePopWindow = new Runnable() {
		@Override
		public void run() {
			popWindow.dismiss();
		}
	};

	Handler handlerStartRecorder = new Handler();
	/**
	 * Runs 100 ms after touch down, reading recorderId at run time, then starts amplitude polling
	 * and swaps the progress bar for the amplitude panel.
	 */
	Runnable runnableStartRecorder = new Runnable() {
		@Override
		public void run() {
			recorder.startRecorder(uid_fromid, recorderId);
			handlerRecorderAmplitude.postDelayed(runnableRecorderAmplitude,
					100);
			setPopWindowAmplituleLayoutVisible();
		}
	};
	Handler handlerStopRecorder = new Handler();
	/**
	 * Posted by startStopRecorderHandler, so the stop result is handled 300 ms after that call.
	 */
	Runnable runnableStopRecorder = new Runnable() {
		@Override
		public void run() {
			doTouchActionUp();
		}
	};

	/**
	 * context must be an Activity, because initVariable and makeRecorderPopWindow cast it.
	 */
	public RecorderHandle(Context context, String uid_fromid, SendToNetListener listener,
			OnRecordTimeoutListener recordTimeoutListener) {
		this.context = context;
		this.listener = listener;
		this.uid_fromid = uid_fromid;
		initVariable(recordTimeoutListener);
	}

	private void initVariable(OnRecordTimeoutListener recordTimeoutListener) {
		recorder = new Recorder(context, recordTimeoutListener);
		player = new RecorderPlayer();
		vibrator = (Vibrator) ((Activity) context).getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public RecorderPlayer getRecorderPlayer() {
		return player;
	}

	/**
	 * Only forwards the flag to Recorder; a later RECORDER_CANCLE_RECORDER_FAIL result just
	 * dismisses the popup without sending.
	 */
	public void setCancleRecorder(boolean cancle) {
		recorder.setCancleRecorder(cancle);
	}

	/**
	 * recorderId is stored before the delayed start, so the start and a later
	 * handleUploadRecorderResult use the same id.
	 */
	public void doTouchActionDown(String id) {
		recorderId = id;
		vibrator.vibrate(40);
		makeRecorderPopWindow();
		handlerStartRecorder.postDelayed(runnableStartRecorder, 100);
	}

	/**
	 * Maps the stop result code to UI: too short keeps a notice up for 600 ms, the SD card and
	 * system failures show a toast, and every other failure dismisses at once.
	 */
	private void doTouchActionUp() {
		switch (recorder.stopRecorderResult()) {
		case RecorderResultCode.RECORDER_TOO_SORT_FAIL:
			setPopWindowTooSortLayoutVisible();
			handlerPopWindow.postDelayed(runnablePopWindow, 600);
			break;
		case RecorderResultCode.RECORDER_CALL_COMMING_FAIL: // 通话来电时
			popWindow.dismiss();
			break;
		case RecorderResultCode.RECORDER_IS_RECORDING_FAIL: // 录音未停止
		case RecorderResultCode.RECORDER_CANCLE_RECORDER_FAIL:
			popWindow.dismiss();
			break;
		case RecorderResultCode.RECORDER_SDCARD_SPACE_UNAVAILABLE_FAIL:
			ToastUtil.showToastShort(context, "内存卡空间不足");
			popWindow.dismiss();
			break;
		case RecorderResultCode.RECORDER_SDCARD_UNMOUNT_FAIL:
			ToastUtil.showToastShort(context, "请检测内存卡");
			popWindow.dismiss();
			break;
		case RecorderResultCode.RECORDER_SYSTEM_FAIL:
			ToastUtil.showToastShort(context, "录音失败，请重试");
			popWindow.dismiss();
			break;
		// Only the success path sends, and the popup is dismissed first.
		case RecorderResultCode.RECORDER_SUCCESS:
			popWindow.dismiss();
			sendToNetWork();
			break;
		default:
			break;
		}
	}

	public void startStopRecorderHandler() {
		handlerStopRecorder.postDelayed(runnableStopRecorder, 300);
	}

	private void sendToNetWork() {
		// Duration and path are read from the recorder after stopRecorderResult has run.
		long time = recorder.getCurrentRecorderFileLengthTime();
		listener.onSendToNet(recorder.getCurrentRecorderFilePath(), time);
	}

	public void handleUploadRecorderResult(String reply_id) {
		// recorderId comes from the latest doTouchActionDown, so this should follow the upload of
		// that same recording.
		FileTool.renameRecorderFileById(uid_fromid, reply_id, recorderId);
	}

	@SuppressLint("InflateParams")
	private void makeRecorderPopWindow() {
		// A showing popup is dismissed so only one is on screen; a non-showing old one is simply
		// replaced.
		if (null != popWindow && popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
		}

		popWindowView = LayoutInflater.from(context).inflate(
				R.layout.view_voice_popwindow_recorder_layout, null);
		popWindowAmplituleIv = (ImageView) popWindowView
				.findViewById(R.id.view_voice_popwindow_voice_amplitude);
		popWindowAmplituleLayout = (LinearLayout) popWindowView
				.findViewById(R.id.view_voice_popwindow_voice_amplitude_layout);
		popWindowBar = (ProgressBar) popWindowView
				.findViewById(R.id.view_voice_popwindow_progressbar);
		popWindowTooSortLayout = (LinearLayout) popWindowView
				.findViewById(R.id.view_voice_popwindow_voice_too_sort_layout);
		popWindowCancleLayout = (LinearLayout) popWindowView
				.findViewById(R.id.view_voice_popwindow_voice_cancle_layout);

		// Every new popup starts in the progress state until runnableStartRecorder switches it.
		setPopWindowProgressBarVisible();
		
		DisplayMetrics dm = new DisplayMetrics();  
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half the screen width is used for both sides, giving a square popup; a 1080 px wide
        // screen gives 540 by 540.
        int screenWidth = dm.widthPixels/2;

		popWindow = new PopupWindow(popWindowView, screenWidth,
				screenWidth);
		popWindow.showAtLocation(popWindowView, Gravity.CENTER, 0, 0);
	}

	
	
	/**
	 * Each of the four visibility methods shows exactly one panel and hides the other three.
	 */
	private void setPopWindowProgressBarVisible() {
		popWindowBar.setVisibility(View.VISIBLE);
		popWindowAmplituleLayout.setVisibility(View.GONE);
		popWindowTooSortLayout.setVisibility(View.GONE);
		popWindowCancleLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns View.VISIBLE until recording has started and the amplitude panel replaced the bar.
	 */
	public int getPopWindowProgressBarVisible() {
		return popWindowBar.getVisibility();
	}

	public void setPopWindowAmplituleLayoutVisible() {
		popWindowBar.setVisibility(View.GONE);
		popWindowAmplituleLayout.setVisibility(View.VISIBLE);
		popWindowTooSortLayout.setVisibility(View.GONE);
		popWindowCancleLayout.setVisibility(View.GONE);
	}

	private void setPopWindowTooSortLayoutVisible() {
		popWindowBar.setVisibility(View.GONE);
		popWindowAmplituleLayout.setVisibility(View.GONE);
		popWindowTooSortLayout.setVisibility(View.VISIBLE);
		popWindowCancleLayout.setVisibility(View.GONE);
	}

	public void setPopWindowCancleLayoutVisible() {
		popWindowBar.setVisibility(View.GONE);
		popWindowAmplituleLayout.setVisibility(View.GONE);
		popWindowTooSortLayout.setVisibility(View.GONE);
		popWindowCancleLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Levels 0 to 11 map to seven images, mostly two levels per image; for example 6 selects amp4
	 * and 11 selects amp7. Any other value leaves the current image.
	 */
	private void updatePopwindowImage(int size) {
		switch (size) {
		case 0:
			popWindowAmplituleIv
					.setBackgroundResource(R.drawable.ic_voice_amp1);
			break;
		case 1:
		case 2:
			popWindowAmplituleIv
					.setBackgroundResource(R.drawable.ic_voice_amp2);
			break;
		case 3:
		case 4:
			popWindowAmplituleIv
					.setBackgroundResource(R.drawable.ic_voice_amp3);
			break;
		case 5:
		case 6:
			popWindowAmplituleIv
					.setBackgroundResource(R.drawable.ic_voice_amp4);
			break;
		case 7:
		case 8:
			popWindowAmplituleIv
					.setBackgroundResource(R.drawable.ic_voice_amp5);
			break;
		case 9:
		case 10:
			popWindowAmplituleIv
					.setBackgroundResource(R.drawable.ic_voice_amp6);
			break;
		case 11:
			popWindowAmplituleIv
					.setBackgroundResource(R.drawable.ic_voice_amp7);
			break;
		default:
			break;
		}
	}

	public void releaseResource() {
		// All four runnables are cancelled first, so none runs against the fields nulled below.
		handlerPopWindow.removeCallbacks(runnablePopWindow);
		handlerRecorderAmplitude.removeCallbacks(runnableRecorderAmplitude);
		handlerStartRecorder.removeCallbacks(runnableStartRecorder);
		handlerStopRecorder.removeCallbacks(runnableStopRecorder);
		if (null != recorder) {
			recorder.releaseRecorder();
			recorder.releasePhoneStateListener();
		}
		if (null != player)
			player.releasePlayer();
		popWindowAmplituleIv = null;
		popWindowAmplituleLayout = null;
		popWindowTooSortLayout = null;
		popWindowBar = null;
		popWindow = null;
		popWindowView = null;
		recorder = null;
		player = null;
		vibrator = null;
		context = null;
	}

	/**
	 * time is whatever getCurrentRecorderFileLengthTime returns for the recorded file.
	 */
	public interface SendToNetListener {
		public void onSendToNet(String fileLocalPath, long time);
	}
}
