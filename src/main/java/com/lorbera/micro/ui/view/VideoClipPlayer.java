/*
 * Video view for the clip page, built on the platform MediaPlayer drawing into a child
 * SurfaceView. setUp releases any current player and stores the address. startPlayLogic builds a
 * fresh MediaPlayer, prepares it asynchronously and starts it when ready, then reports the
 * duration and progress every 300 ms through the callback. Listeners ignore events from a player
 * that is no longer current, so a replaced or released instance cannot change state. One integer
 * state gates seeking, position reads and progress, and an anonymous GSYVideoManager exposes the
 * position.
 */
package com.lorbera.micro.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

/**
 * 视频剪辑页的播放器（系统 MediaPlayer 播放）：把准备完成、播放进度、播放结束回调给页面。
 * 状态码与 GSY 播放器一致：0 未开始，1 准备中，2 播放中，3 缓冲中，5 暂停，6 播放完成，7 出错。
 * 离开窗口时释放，窗口不可见时暂停。
 */
public class VideoClipPlayer extends FrameLayout implements SurfaceHolder.Callback {

    public interface OnVideoPlayerCallback {
        void onPrepared(int duration);

        void onProgress(int progress, int secProgress, int currentPosition, int duration);

        void onAutoComplete();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_PAUSE = 5;
    private static final int STATE_AUTO_COMPLETE = 6;
    private static final int STATE_ERROR = 7;
    /**
     * Progress poll period in milliseconds; a 60-second video produces about 200 progress
     * callbacks.
     */
    private static final int PROGRESS_INTERVAL = 300;

    private final SurfaceView mSurfaceView;
    /**
     * Bound to the main looper, so progress callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SurfaceHolder mHolder;
    private MediaPlayer mMediaPlayer;
    private OnVideoPlayerCallback mCallback;
    private String mUrl;
    private int mCurrentState = STATE_NORMAL;
    /**
     * Last buffered percentage from the player, reported as secProgress and reset to 0 on each new
     * play.
     */
    private int mBufferPercent;

    /**
     * 页面通过它读取当前播放位置
     */
    private final GSYVideoManager mVideoManager = new GSYVideoManager() {
        @Override
        public long getCurrentPosition() {
            // Gives 0 with no player, while preparing or after an error. An IllegalStateException
            // from a player in another unusable state also becomes 0.
            try {
                return mMediaPlayer != null && mCurrentState != STATE_PREPARING && mCurrentState != STATE_ERROR
                        ? mMediaPlayer.getCurrentPosition() : 0;
            } catch (IllegalStateException e) {
                return 0;
            }
        }
    };

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the player is gone or the state is neither playing nor buffering,
            // so pause, completion and error all stop the repeating posts.
            if (mMediaPlayer == null || (mCurrentState != STATE_PLAYING && mCurrentState != STATE_BUFFERING)) {
                return;
            }
            // When MediaPlayer reports not playing, for example after pause(), nothing is sent but
            // the loop continues.
            if (mMediaPlayer.isPlaying() && mCallback != null) {
                int position = mMediaPlayer.getCurrentPosition();
                int duration = mMediaPlayer.getDuration();
                // Long arithmetic keeps position*100 from overflowing: 45,000 ms of 180,000 ms
                // gives 25. A duration of 0 or below gives 0.
                int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
                mCallback.onProgress(progress, mBufferPercent, position, duration);
            }
            // Re-posts only if still playing or buffering after the callback, so a state change
            // made inside the callback ends the loop.
            if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_BUFFERING) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoClipPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The black background shows around the surface when fitVideoSize letterboxes it.
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setCallback(OnVideoPlayerCallback callback) {
        mCallback = callback;
    }

    /**
     * 设置播放地址（停止正在播放的视频），startPlayLogic 开始播放
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        // release also sets state to NORMAL, so isInPlayingState is false until startPlayLogic
        // runs.
        release();
        mUrl = url;
    }

    public void startPlayLogic() {
        // The old player is freed first. The new one is stored in mMediaPlayer before any listener
        // is attached, because the identity checks below compare against that field.
        releasePlayer();
        mCurrentState = STATE_PREPARING;
        mBufferPercent = 0;
        final MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Drops a prepare event from a player that was released or replaced after
                // prepareAsync began.
                if (player != mMediaPlayer) {
                    return;
                }
                // Starts at once when prepared, reports the duration in ms, then begins progress
                // polling.
                mCurrentState = STATE_PLAYING;
                player.start();
                if (mCallback != null) {
                    mCallback.onPrepared(player.getDuration());
                }
                startProgress();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (player != mMediaPlayer) {
                    return;
                }
                mCurrentState = STATE_AUTO_COMPLETE;
                mHandler.removeCallbacks(mProgressRunnable);
                if (mCallback != null) {
                    mCallback.onAutoComplete();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (player == mMediaPlayer) {
                    onPlayError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                // Buffering events only switch between PLAYING and BUFFERING; in any other state
                // they change nothing.
                if (player == mMediaPlayer && what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mCurrentState == STATE_PLAYING) {
                    mCurrentState = STATE_BUFFERING;
                } else if (player == mMediaPlayer && what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mCurrentState == STATE_BUFFERING) {
                    mCurrentState = STATE_PLAYING;
                }
                return false;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                mBufferPercent = percent;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                fitVideoSize(width, height);
            }
        });
        try {
            mp.setDataSource(mUrl);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (mHolder != null) {
                mp.setDisplay(mHolder);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onPlayError();
        }
    }

    /**
     * 准备中、播放中、缓冲中、暂停都算在播放
     */
    public boolean isInPlayingState() {
        return mCurrentState != STATE_NORMAL && mCurrentState != STATE_AUTO_COMPLETE && mCurrentState != STATE_ERROR;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public GSYVideoManager getGSYVideoManager() {
        return mVideoManager;
    }

    /**
     * 暂停并进入暂停状态（5）
     */
    public void onVideoPause() {
        // Acts only if MediaPlayer reports playing; otherwise neither the player nor the state
        // changes.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSE;
            mHandler.removeCallbacks(mProgressRunnable);
        }
    }

    /**
     * 只暂停画面，状态不变（继续播放时由页面重新开始并回到原位置）
     */
    public void pause() {
        // State stays as it was, so the progress loop keeps re-posting without reporting, and
        // play() afterwards rebuilds the player instead of resuming.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 暂停中则继续播放，否则从头开始播放
     */
    public void play() {
        // Only PAUSE, set by onVideoPause, resumes in place; every other state goes through
        // startPlayLogic and restarts from the beginning.
        if (mMediaPlayer != null && mCurrentState == STATE_PAUSE) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            startProgress();
        } else {
            startPlayLogic();
        }
    }

    public void seekTo(long position) {
        // Ignored with no player, before preparation finishes, or after an error; allowed while
        // paused and after completion. The position is in ms.
        if (mMediaPlayer != null && mCurrentState != STATE_NORMAL && mCurrentState != STATE_PREPARING && mCurrentState != STATE_ERROR) {
            mMediaPlayer.seekTo((int) position);
        }
    }

    /**
     * 释放播放器，回到未开始状态
     */
    public void release() {
        releasePlayer();
        mCurrentState = STATE_NORMAL;
    }

    private void releasePlayer() {
        // The pending progress post is removed before the player is cleared, so the runnable
        // cannot run against a released player.
        mHandler.removeCallbacks(mProgressRunnable);
        if (mMediaPlayer != null) {
            // The field is cleared before release, so the listeners' identity checks reject any
            // late callback from this instance.
            MediaPlayer mp = mMediaPlayer;
            mMediaPlayer = null;
            mp.release();
        }
    }

    private void onPlayError() {
        mCurrentState = STATE_ERROR;
        mHandler.removeCallbacks(mProgressRunnable);
    }

    private void startProgress() {
        // Removing before posting keeps at most one progress post pending, even when this is
        // called twice.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.postDelayed(mProgressRunnable, PROGRESS_INTERVAL);
    }

    /**
     * 画面按视频比例居中显示
     */
    private void fitVideoSize(int videoWidth, int videoHeight) {
        // Skips when the video or this view has no size yet; only a later video-size event runs
        // the fit again.
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Uses the smaller ratio so the whole frame fits. A 1920x1080 video in a 1080x1080 view
        // gives scale 0.5625 and a 1080x607 surface, which the CENTER gravity centres.
        float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        LayoutParams lp = (LayoutParams) mSurfaceView.getLayoutParams();
        lp.width = (int) (videoWidth * scale);
        lp.height = (int) (videoHeight * scale);
        mSurfaceView.setLayoutParams(lp);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so a player created later can be given the display in startPlayLogic.
        mHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached when the surface goes away, so the player stops drawing to it;
        // the playback state is left as it is.
        mHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any non-visible window state pauses into PAUSE, so play() can later resume in place.
        if (visibility != VISIBLE) {
            onVideoPause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window always frees the MediaPlayer and resets the state to NORMAL.
        release();
    }
}
