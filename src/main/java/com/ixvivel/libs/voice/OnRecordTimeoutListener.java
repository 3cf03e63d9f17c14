/*
 * Callback that Recorder's countdown calls when the recording time limit is reached.
 */
package com.ixvivel.libs.voice;

/**
 * 录音到达时长上限时回调的接口
 */
public interface OnRecordTimeoutListener{
    void onRecordTimeout();
}
