// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.MediaRecorderBase): shows the camera preview (android.hardware.Camera) and times the recorded parts; it has no encoder here, so encoding reports its start and completion with the MediaObject's output path and writes no video.
package com.yixia.weibo.sdk;

import android.hardware.Camera;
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

    protected void stopPreview() {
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

    /** Starts timing a new part; null when there is no session to record into. */
    public MediaObject.MediaPart startRecord() {
        if (mMediaObject == null) {
            return null;
        }
        if (recording) {
            return mMediaObject.getCurrentPart();
        }
        recording = true;
        return mMediaObject.buildMediaPart();
    }

    public void stopRecord() {
        if (recording && mMediaObject != null && mMediaObject.getCurrentPart() != null) {
            mMediaObject.getCurrentPart().stop();
        }
        recording = false;
    }

    /**
     * Reports on the main thread: start, then completion (the video is at the MediaObject's
     * getOutputTempVideoPath()); an error when nothing was recorded.
     */
    public void startEncoding() {
        final boolean hasParts = mMediaObject != null && !mMediaObject.getMediaParts().isEmpty();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onEncodeListener == null) {
                    return;
                }
                if (!hasParts) {
                    onEncodeListener.onEncodeError();
                    return;
                }
                onEncodeListener.onEncodeStart();
            }
        });
        if (hasParts) {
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

    /** Stops the part being recorded and frees the camera. */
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
