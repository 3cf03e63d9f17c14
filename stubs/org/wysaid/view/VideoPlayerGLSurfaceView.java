// Stand-in for android-gpuimage-plus (org.wysaid.view.VideoPlayerGLSurfaceView): plays the uri with android.media.MediaPlayer, draws its frames on this GLSurfaceView and calls the prepared/completion callbacks; there is no filter engine here, so the filter config it is given is kept but not applied.
package org.wysaid.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoPlayerGLSurfaceView extends GLSurfaceView {

    public interface PlayPreparedCallback {
        void playPrepared(MediaPlayer player);
    }

    public interface PlayCompletionCallback {
        void playComplete(MediaPlayer player);

        boolean playFailed(MediaPlayer player, int what, int extra);
    }

    private MediaPlayer mPlayer;
    private Surface mSurface;
    private String mFilterConfig;

    public VideoPlayerGLSurfaceView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setEGLContextClientVersion(2);
        setRenderer(new VideoRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Plays uri from the start; prepared hands the prepared player over (it starts it), completion hears the end and failures. */
    public void setVideoUri(Uri uri, final PlayPreparedCallback prepared, final PlayCompletionCallback completion) {
        release();
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (prepared != null) {
                    prepared.playPrepared(mp);
                } else {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completion != null) {
                    completion.playComplete(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return completion != null && completion.playFailed(mp, what, extra);
            }
        });
        synchronized (this) {
            mPlayer = player;
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
        }
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            if (completion != null) {
                completion.playFailed(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /** Kept as given: no filter is applied here. */
    public void setFilterWithConfig(String config) {
        // In android-gpuimage-plus this call passes the config string to the library's native
        // filter engine, which then applies it to every video frame it draws. This stub only
        // stores the string, and onDrawFrame draws each frame unchanged.
        mFilterConfig = config;
    }

    /** Stops and frees the player. */
    public synchronized void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private synchronized void onVideoSurface(Surface surface) {
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = surface;
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    /** Draws the player's frames from an external (OES) texture onto the whole view. */
    private class VideoRenderer implements Renderer, SurfaceTexture.OnFrameAvailableListener {

        private static final String VERTEX_SHADER = "attribute vec2 aPosition;\n"
                + "uniform mat4 uTexMatrix;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                + "  vTexCoord = (uTexMatrix * vec4((aPosition + 1.0) * 0.5, 0.0, 1.0)).xy;\n"
                + "}\n";

        private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform samplerExternalOES uTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                + "}\n";

        private final FloatBuffer quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        private final float[] texMatrix = new float[16];

        private SurfaceTexture surfaceTexture;
        private int textureId;
        private int program;
        private int aPosition;
        private int uTexMatrix;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            aPosition = GLES20.glGetAttribLocation(program, "aPosition");
            uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");

            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            onVideoSurface(new Surface(surfaceTexture));
        }

        private int compile(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);

            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
            quad.position(0);
            GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, quad);
            GLES20.glEnableVertexAttribArray(aPosition);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(aPosition);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            requestRender();
        }
    }
}
