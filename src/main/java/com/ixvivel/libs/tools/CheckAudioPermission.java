/*
 * Probes the microphone by actually recording. It opens a 44.1 kHz mono 16-bit AudioRecord, starts
 * it, reads one buffer and maps each failure point to a state code. Once the recorder has started,
 * the finally block stops and releases it on every return.
 */
package com.ixvivel.libs.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 通过实际录音检查麦克风是否可用
 */
public class CheckAudioPermission {

	/** 麦克风可用 */
	public static final int STATE_SUCCESS = 1;
	/** 麦克风被其他程序占用 */
	public static final int STATE_RECORDING = -1;
	/** 没有录音权限 */
	public static final int STATE_NO_PERMISSION = -2;

	private static final int SAMPLE_RATE = 44100;

	/**
	 * 录音状态：1 可以录音，-1 麦克风被占用，-2 没有录音权限
	 */
	public static int getRecordState() {
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize returns a negative error code when the format is not supported, and
		// that case is reported as no permission.
		if (minBuffer <= 0) {
			return STATE_NO_PERMISSION;
		}
		AudioRecord audioRecord;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBuffer * 10);
			audioRecord.startRecording();
		} catch (Exception e) {
			return STATE_NO_PERMISSION;
		}
		try {
			// If the recorder started but is not recording, the microphone is counted as busy.
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				return STATE_RECORDING;
			}
			short[] buffer = new short[minBuffer];
			int readSize = audioRecord.read(buffer, 0, buffer.length);
			// A read of zero or a negative error code is reported as no permission.
			if (readSize <= 0) {
				return STATE_NO_PERMISSION;
			}
			return STATE_SUCCESS;
		} finally {
			try {
				audioRecord.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			audioRecord.release();
		}
	}
}
