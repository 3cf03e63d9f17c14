package com.ixvivel.libs.voice;

/**
 * 录音过程中的一些结果
 * */
public class RecorderResultCode {

	/**
	 * 空间不足时
	 */
	public static final int RECORDER_SDCARD_SPACE_UNAVAILABLE_FAIL = -4;

	/**
	 * 来电时
	 */
	public static final int RECORDER_CALL_COMMING_FAIL = -5;

	/**
	 * 录音未停止
	 */
	public static final int RECORDER_IS_RECORDING_FAIL = -6;

	/**
	 * 录音被取消
	 */
	public static final int RECORDER_CANCLE_RECORDER_FAIL = -7;

	/**
	 * 系统原因
	 */
	public static final int RECORDER_SYSTEM_FAIL = -2;

	/**
	 * 太短
	 */
	public static final int RECORDER_TOO_SORT_FAIL = -1;

	/**
	 * 内存卡未mount
	 */
	public static final int RECORDER_SDCARD_UNMOUNT_FAIL = -3;

	/**
	 * 成功
	 */
	public static final int RECORDER_SUCCESS = 1;

}
