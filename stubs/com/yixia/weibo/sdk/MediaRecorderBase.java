// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.MediaRecorderBase): shows the camera preview (android.hardware.Camera), times the recorded parts and records them with android.media.MediaRecorder into the MediaObject's output video, paused between parts (before Android 7, which has no pause, a video holds one part); encoding finishes that video and reports its start and completion (an error when no video was written). A part recorded after the video was finished (encoded, or the camera freed) starts a new video, and the earlier parts are dropped.
package com.yixia.weibo.sdk;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.yixia.weibo.sdk.model.MediaObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class MediaRecorderBase implements SurfaceHolder.Callback {

    /** onVideoError what: the camera could not be opened or its preview started. */
    private static final int MEDIA_ERROR_CAMERA_PREVIEW = 1;
    /** onVideoError what: the recording could not start. */
    private static final int MEDIA_ERROR_RECORD = 2;
    private static final int VIDEO_BIT_RATE = 2048 * 1024;

    public interface OnErrorListener {
        void onVideoError(int what, int extra);

        void onAudioError(int what, String message);
    }

    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeProgress(int progress);

        void onEncodeComplete();

        void onEncodeError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected MediaObject mMediaObject;
    protected Camera camera;
    protected SurfaceHolder surfaceHolder;
    protected int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    protected boolean prepared;
    protected boolean recording;
    protected OnErrorListener onErrorListener;
    protected OnEncodeListener onEncodeListener;
    /** Records the output video; null when none is open. */
    protected MediaRecorder mediaRecorder;

    public static boolean isSupportFrontCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnEncodeListener(OnEncodeListener l) {
        onEncodeListener = l;
    }

    /** Starts a session whose parts and output go to dir; the output video is dir/key.mp4. */
    public MediaObject setOutputDirectory(String key, String dir) {
        new File(dir).mkdirs();
        mMediaObject = new MediaObject(key, dir);
        return mMediaObject;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        surfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(this);
        }
    }

    /** Opens the camera; its preview starts as soon as the surface exists. */
    public void prepare() {
        prepared = true;
        if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            startPreview();
        }
    }

    protected void startPreview() {
        if (camera != null) {
            return;
        }
        int id = findCamera(cameraFacing);
        try {
            camera = id >= 0 ? Camera.open(id) : Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            stopPreview();
            if (onErrorListener != null) {
                onErrorListener.onVideoError(MEDIA_ERROR_CAMERA_PREVIEW, 0);
            }
        }
    }

    /** Frees the camera; a video being recorded from it is finished first. */
    protected void stopPreview() {
        stopRecord();
        finishVideo();
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                // the camera is gone either way
            }
            camera = null;
        }
    }

    /** Starts timing and recording a new part; null when there is no session or the recording can't start. */
    public MediaObject.MediaPart startRecord() {
        if (mMediaObject == null) {
            return null;
        }
        if (recording) {
            return mMediaObject.getCurrentPart();
        }
        try {
            if (mediaRecorder == null) {
                startVideo();
            } else {
                mediaRecorder.resume();
            }
        } catch (Exception e) {
            finishVideo();
            if (onErrorListener != null) {
                onErrorListener.onVideoError(MEDIA_ERROR_RECORD, 0);
            }
            return null;
        }
        recording = true;
        return mMediaObject.buildMediaPart();
    }

    /** Starts a new output video from the camera and the microphone. */
    private void startVideo() throws IOException {
        mMediaObject.getMediaParts().clear();
        mediaRecorder = new MediaRecorder();
        if (camera != null) {
            camera.unlock();
            mediaRecorder.setCamera(camera);
        }
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
        mediaRecorder.setOutputFile(mMediaObject.getOutputTempVideoPath());
        if (surfaceHolder != null) {
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        }
        mediaRecorder.prepare();
        mediaRecorder.start();
    }

    public void stopRecord() {
        if (recording && mMediaObject != null && mMediaObject.getCurrentPart() != null) {
            mMediaObject.getCurrentPart().stop();
            if (mediaRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    mediaRecorder.pause();
                } catch (RuntimeException e) {
                    finishVideo();
                }
            } else {
                finishVideo(); // no pause before Android 7: the video ends with the part
            }
        }
        recording = false;
    }

    /** Ends the output video (it is complete once the recorder stops) and gives the camera back. */
    private void finishVideo() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // nothing was recorded: the video is not valid
            new File(mMediaObject.getOutputTempVideoPath()).delete();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (camera != null) {
            try {
                camera.reconnect();
            } catch (IOException e) {
                stopPreview();
            }
        }
    }

    /**
     * Finishes the output video, then reports on the main thread: start, then completion (the video is at the
     * MediaObject's getOutputTempVideoPath()); an error when no video was recorded.
     */
    public void startEncoding() {
        stopRecord();
        finishVideo();
        final boolean hasVideo = mMediaObject != null && !mMediaObject.getMediaParts().isEmpty()
                && new File(mMediaObject.getOutputTempVideoPath()).length() > 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onEncodeListener == null) {
                    return;
                }
                if (!hasVideo) {
                    onEncodeListener.onEncodeError();
                    return;
                }
                onEncodeListener.onEncodeStart();
            }
        });
        if (hasVideo) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onEncodeListener != null) {
                        onEncodeListener.onEncodeComplete();
                    }
                }
            });
        }
    }

    public boolean isFrontCamera() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void switchCamera() {
        cameraFacing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (camera != null) {
            stopPreview();
            startPreview();
        }
    }

    /** Torch on or off on the back camera. */
    public void toggleFlashMode() {
        if (camera == null || isFrontCamera()) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())
                    ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            // the camera has no flash control
        }
    }

    public void manualFocus(Camera.AutoFocusCallback cb, List<Camera.Area> focusAreas) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(focusAreas);
                camera.setParameters(params);
            }
            camera.autoFocus(cb);
        } catch (RuntimeException e) {
            // focusing is best effort
        }
    }

    /** Stops the part being recorded and frees the camera (which finishes the video). */
    public void release() {
        stopRecord();
        stopPreview();
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (prepared) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }
}
