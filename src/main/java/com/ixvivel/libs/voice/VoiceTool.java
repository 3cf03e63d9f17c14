/*
 * Checks microphone permission by recording a 3GPP/AMR-NB clip to the given path, stopping at once
 * and reading back the file. An empty file, an IllegalStateException or an IOException all count
 * as no permission. Other RuntimeExceptions count as denied only on API 21 and later. The file at
 * path is deleted in every case, so path should not name a file worth keeping.
 */
package com.ixvivel.libs.voice;

import android.media.MediaRecorder;
import android.os.Build;

import com.ixvivel.libs.tools.FileUtil;

import java.io.File;
import java.io.IOException;

public class VoiceTool {
    /**
     * 判断是否有录音权限
     */
    public static boolean hasRecordPermission(String path){
        boolean mIsPermission = false;
        MediaRecorder recorder = null;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            recorder.setOnErrorListener(null);
            recorder.stop();
            recorder.release();
            recorder = null;

            // If getBytes returns null, the check passes; only a zero-length result fails.
            byte[] bytes = FileUtil.getBytes(path);
            // 只有读到空文件时才判定为无权限
            if (bytes != null && bytes.length == 0){
                mIsPermission = false;
            }else {
                mIsPermission = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mIsPermission = false;
        } catch (IOException e) {
            e.printStackTrace();
            mIsPermission = false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Below Lollipop a runtime failure is still treated as permission granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mIsPermission = false;
            }else {
                mIsPermission = true;
            }
        }finally {
            // recorder is still non-null here only when an exception skipped the release above.
            if (recorder != null){
                recorder.release();
            }
            File f = new File(path);
            if (f.exists()){
                f.delete();
            }
        }

        return mIsPermission;
    }

}
