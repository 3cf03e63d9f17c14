// Stand-in for ijkplayer's video view (tv.danmaku.ijk.media.player.widget.IjkVideoView): a FrameLayout playing through android.media.MediaPlayer onto a SurfaceView or TextureView render, with the listeners, seek (remembered until prepared), position, duration, buffer percentage, render switch and a buffering indicator shown while preparing or buffering.
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private static final int RENDER_NONE = 0;
    private static final int RENDER_SURFACE_VIEW = 1;
    private static final int RENDER_TEXTURE_VIEW = 2;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String mPath;
    private MediaPlayer mMediaPlayer;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private int mSeekWhenPrepared;
    private int mCurrentBufferPercentage;
    private int mOpenCount;

    private int mRender = RENDER_NONE;
    private View mRenderView;
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;

    private View mBufferingIndicator;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    /** The IMediaPlayer face of the current android MediaPlayer. */
    private final IMediaPlayer mPlayer = new IMediaPlayer() {
        @Override
        public int getVideoWidth() {
            return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
        }

        @Override
        public int getVideoHeight() {
            return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
        }
    };

    /**
     * Unlike ijkplayer's IjkVideoView, which sets up its first render while it is being built, the
     * constructors here add no render view, so no video is drawn until setRender or toggleRender
     * is called.
     */
    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 0 = no render (the player keeps no surface), 1 = SurfaceView, 2 = TextureView. */
    public void setRender(int render) {
        if (mRenderView != null) {
            removeView(mRenderView);
            mRenderView = null;
        }
        detachSurface();
        mRender = render;
        if (render == RENDER_SURFACE_VIEW) {
            SurfaceView view = new SurfaceView(getContext());
            view.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    mSurfaceHolder = holder;
                    attachSurface();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    detachSurface();
                }
            });
            addRenderView(view);
        } else if (render == RENDER_TEXTURE_VIEW) {
            TextureView view = new TextureView(getContext());
            view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    mSurface = new Surface(surfaceTexture);
                    attachSurface();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    detachSurface();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });
            addRenderView(view);
        }
    }

    /** Switches between the TextureView and the SurfaceView render. */
    public void toggleRender() {
        // ijkplayer's toggleRender cycles through its list of renders, including the no-render
        // one, and returns the render it picked; this one only swaps between the TextureView and
        // SurfaceView renders and returns nothing.
        setRender(mRender == RENDER_TEXTURE_VIEW ? RENDER_SURFACE_VIEW : RENDER_TEXTURE_VIEW);
    }

    private void addRenderView(View view) {
        mRenderView = view;
        addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void attachSurface() {
        if (mMediaPlayer == null) {
            return;
        }
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        } else if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    private void detachSurface() {
        if (mMediaPlayer != null && (mSurface != null || mSurfaceHolder != null)) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        mSurfaceHolder = null;
    }

    public void setVideoPath(String path) {
        mPath = path;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // ijkplayer's openVideo waits until the render's surface exists before it creates a
        // player, but this one creates and prepares the MediaPlayer at once; attachSurface hands
        // it the surface now or when the render calls back.
        if (mPath == null) {
            return;
        }
        release(false);
        mCurrentBufferPercentage = 0;
        final int openId = ++mOpenCount;
        final MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mCurrentState = STATE_PREPARED;
                showBuffering(false);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mPlayer);
                }
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
                if (mTargetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                mCurrentState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                showBuffering(false);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mPlayer);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                reportError(what, extra);
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showBuffering(true);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    showBuffering(false);
                }
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(mPlayer, what, extra);
                }
                return true;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                mCurrentBufferPercentage = percent;
            }
        });
        try {
            mp.setDataSource(getContext(), Uri.parse(mPath));
            attachSurface();
            mp.prepareAsync();
            mCurrentState = STATE_PREPARING;
            showBuffering(true);
        } catch (Exception e) {
            // the source can't be opened: answered as a player error, after the caller has set its listeners
            mp.release();
            mMediaPlayer = null;
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (openId == mOpenCount && mCurrentState == STATE_ERROR) {
                        reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    /**
     * When the error listener is missing or returns false, ijkplayer's IjkVideoView shows an error
     * dialog; this stub ignores the listener's return value and shows nothing.
     */
    private void reportError(int what, int extra) {
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        showBuffering(false);
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mPlayer, what, extra);
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /** Duration in ms, -1 until prepared. */
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    /** Seeks now when prepared, otherwise once preparing is done. */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
    }

    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = STATE_IDLE;
        if (clearTargetState) {
            mTargetState = STATE_IDLE;
        }
    }

    /** The view shown while the video prepares or buffers and hidden otherwise. */
    public void setMediaBufferingIndicator(View view) {
        mBufferingIndicator = view;
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }
}
