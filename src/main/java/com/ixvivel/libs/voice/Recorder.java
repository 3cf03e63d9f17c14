/*
 * Records microphone audio to an AMR file in the FileTool folder and keeps each outcome as an int
 * status in currentRecorderType: 1 success, -1 too short, -2 recorder failure, -3 or -4 from the
 * storage check, -5 cut by a call, -6 already recording, -7 cancelled. startRecorder configures
 * MediaRecorder and starts a Handler countdown that calls the timeout listener about 59 seconds
 * later. stopRecorderResult ends the recording and decides whether the file is kept. A phone-state
 * listener registered in the constructor drops the recording when a call comes in, and
 * releaseRecorder ends both the MediaRecorder and the countdown.
 */
package com.ixvivel.libs.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ixvivel.libs.tools.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 作用：语音录制
 */
public class Recorder implements MediaRecorder.OnErrorListener {


    private String filePath = null;
    long startTime = 0;
    long endTime = 0;
    public long fileLenghtTime = 0;
    //录制状态码,-7取消录音,-6当正在录音的时候又开始录音,-5来电中断
    int currentRecorderType = 1;
    MediaRecorder recorder = null;
    Context context = null;
    boolean isRecording = false;
    boolean cancleRecorder = false;
    //录音结束标志，为true时停止倒计时
    private boolean recorderOver = true;

    /**
     * Must run on a thread with a Looper, because the countdown Handler field is created with the
     * current thread's Looper when the object is built.
     */
    public Recorder(Context context,OnRecordTimeoutListener recordTimeoutListener) {
        this.context = context;
        // Needs a context that can return the telephony service; the listener stays registered
        // until releasePhoneStateListener.
        initPhoneStateListener(context);
        this.recordTimeoutListener = recordTimeoutListener;
    }
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {//增加电话监听器，并在电话打进时将录音关闭
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // Sets -5 even when nothing is recording, so the next stopRecorderResult
                    // without a recording returns -5 until startRecorder overwrites the status.
                    stopRecorderWhenCommingCall();
                    currentRecorderType = -5;//当有电话进来，return当前录音相关信息
                    break;
                default:
                    stopRecorderWhenCommingCall();
                    currentRecorderType = -5;
                    break;
            }
        }
    };

    private void initPhoneStateListener(Context context) {

        TelephonyManager mTeleManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mTeleManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stops listening for calls; call it once this Recorder is no longer used.
     */
    public void releasePhoneStateListener() {
        TelephonyManager mTeleManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mTeleManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void startRecorder(String uid_fromid,String recoderId) {

        // A second start while recording leaves the running recording untouched and only sets -6.
        if (isRecording) {
            currentRecorderType = -6;
            return;
        } else {
            // A -3 or -4 from the storage check ends the call with that status and no recorder.
            currentRecorderType = FileTool.checkAvailableSpaceOnDisk();
            if (currentRecorderType == 1) {
                // 创建MediaRecorder对象
                recorder = new MediaRecorder();
                // 设置录音的声音来源
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // 设置录制的声音的输出格式（必须在设置声音编码格式之前设置）
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                // 设置声音编码的格式
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);


                filePath = FileTool.getRecorderFilePath(uid_fromid, recoderId);

                // setOutputFile has to come after setOutputFormat and before prepare, as
                // MediaRecorder requires that order.
                recorder.setOutputFile(filePath);
                try {
                    recorder.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    currentRecorderType = -2;
                    releaseRecorder();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    currentRecorderType = -2;
                    releaseRecorder();
                    return;
                }

                try {
                	// Cleared before start so the first countdown message is handled; if start
                	// throws, releaseRecorder sets it back and the partly written file is deleted.
                	recorderOver = false;
                    recorder.start();
                    isRecording = true;
                    startTime = System.currentTimeMillis();
                    // Drops countdown messages left from an earlier recording so only one chain of
                    // ticks runs.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(0);
                } catch (RuntimeException e) {
                    currentRecorderType = -2;
                    releaseRecorder();
                    deleteRecorderFile();
                }
            }
        }

    }
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!recorderOver) {
				// msg.what is the number of seconds elapsed: ticks 0 to 49 just reschedule, 50 to
				// 58 show 9 down to 1 seconds left, and tick 59 calls the timeout listener without
				// rescheduling.
				int i = msg.what;
				int count = 59 - i;
				if (count < 10) {
					if (count == 0) {
						recordTimeoutListener.onRecordTimeout();
					}else if(count >0){
						ToastUtil.showToastShort(context, "录音时间还剩" + count + "秒");
			            handler.sendEmptyMessageDelayed((++i), 1000);
					}
				} else {
		            handler.sendEmptyMessageDelayed((++i), 1000);
				}
			}
		}
	};
    /**
     * 停止录音 并返回录制结果
     */
    public int stopRecorderResult() {
        if (!isRecording) {
            // When not recording, the last status is returned unchanged, for example -5 after a
            // call or -2 after a failed start.
            return currentRecorderType;
        }else if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // which is handled below as -2.
                recorder.stop();
                isRecording = false;
                endTime = System.currentTimeMillis();
                fileLenghtTime = endTime - startTime ;
                // Length is checked before cancel, so a cancelled 800 ms recording returns -1, not
                // -7; cancleRecorder is not reset here and still applies to later recordings until
                // set to false.
                if (fileLenghtTime < 1000) {//录音时间过短
                    deleteRecorderFile();
                    currentRecorderType = -1;
                } else if(cancleRecorder){
                    deleteRecorderFile();
                    currentRecorderType = -7;
                }else {
                    currentRecorderType = 1;
                }
                releaseRecorder();
            } catch (RuntimeException ex) {
                isRecording = false;
                releaseRecorder();
                currentRecorderType = -2;
                deleteRecorderFile();
            }
        }
        return currentRecorderType;
    }

    /**
     * 停止录音，删除录制结果，释放Recorder对象
     */
    private void stopRecorderWhenCommingCall() {
        if (isRecording && recorder != null) {
            try {
                // When stop throws, the file is kept and isRecording is cleared, so a later
                // stopRecorderResult returns the current status.
                recorder.stop();
                // A completed stop deletes the file, so a recording cut by a call leaves no file
                // behind.
                deleteRecorderFile();
            } catch (RuntimeException stopException) {
                isRecording = false;
                releaseRecorder();
                return;
            }
            isRecording = false;
            releaseRecorder();
        }
    }

    /**
     * 删除所录制的文件
     */
    private void deleteRecorderFile() {
        // filePath is set by startRecorder before every path that reaches here.
        File file = new File(this.filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 设置是否取消当前录音
     * @param isCancleRecorder true时录音结束后会删除当前录音文件
     */
    public void setCancleRecorder(boolean isCancleRecorder){
        this.cancleRecorder = isCancleRecorder;
    }

    /**
     * 获得当前录制结果文件路径
     */
    public String getCurrentRecorderFilePath() {
        return filePath;
    }

    /**
     * 录制结束后返回录音时长。
     */
    public long getCurrentRecorderFileLengthTime() {
        return fileLenghtTime;
    }

    /**
     * 获取声音震幅
     */
    public int getRecorderAmplitude() {
        if (recorder != null) {
            // getMaxAmplitude gives the peak since the previous call, up to 32767, scaled here to
            // 0 to 11: a peak of 16384 gives ceil(180224 / 32768) = 6.
            int amplitude = recorder.getMaxAmplitude() * 11;
            if (isRecording) {
                return (int) Math.ceil(amplitude / 32768.0);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 获得Recorder的状态，如果是true表示在录音中。
     */
    public boolean getMeidaRecorderState() {
        return isRecording;
    }


    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Releasing also sets recorderOver, which stops the countdown.
        releaseRecorder();
        showToasts("Unknow something wrong!");
    }

    /**
     * 一定要在不用Recorder之后调用该方法，将Recorder对象从内存中删除。
     */
    public void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;

        }
        // Set even when no recorder exists, so the countdown stops at its next tick after every
        // release.
        recorderOver = true;
    }


    private void showToasts(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

    }

    private OnRecordTimeoutListener recordTimeoutListener;
}
