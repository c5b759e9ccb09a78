// Stand-in for the Aliyun player: no decoder here, so it "plays" by time alone. prepareAndPlay opens the media
// through stub.media.MediaProbe (the stand-in backend describes the media it serves); once opened the prepared
// listener is called and it plays: a live stream until stopped, on-demand media until its length has passed, then
// the completed listener. Media that cannot be fetched reports an error to the error listener. Listeners are called
// on the main thread. snapShot gives a blank frame while playing.
package com.alivc.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import stub.media.MediaProbe;

public class AliVcMediaPlayer implements MediaPlayer {

    /** 媒体加载失败 */
    private static final int ERROR_LOAD_FAILED = 4001;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayerPreparedListener mPreparedListener;
    private MediaPlayerErrorListener mErrorListener;
    private MediaPlayerCompletedListener mCompletedListener;
    private MediaType mMediaType = MediaType.Vod;
    /** 本次 prepareAndPlay 的序号：stop 之后迟到的回调作废 */
    private int mGeneration;
    private boolean mPrepared;
    private boolean mPlaying;
    private long mDuration = MediaProbe.LIVE;
    private long mPosition;
    private long mPlayingSince;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mPlaying = false;
            if (mCompletedListener != null) {
                mCompletedListener.onCompleted();
            }
        }
    };

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
    }

    public AliVcMediaPlayer(Context context, Surface surface) {
    }

    public void setMediaType(MediaType type) {
        mMediaType = type;
    }

    public void setPreparedListener(MediaPlayerPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setErrorListener(MediaPlayerErrorListener listener) {
        mErrorListener = listener;
    }

    public void setCompletedListener(MediaPlayerCompletedListener listener) {
        mCompletedListener = listener;
    }

    public void setVolume(int volume) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setSurfaceChanged() {
    }

    public void prepareAndPlay(String url) {
        stop();
        final int generation = mGeneration;
        MediaProbe.open(url, new MediaProbe.Callback() {
            @Override
            public void onOpened(long durationMs) {
                if (generation != mGeneration) {
                    return;
                }
                mDuration = mMediaType == MediaType.Live ? MediaProbe.LIVE : durationMs;
                mPosition = 0;
                mPrepared = true;
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared();
                }
                play();
            }

            @Override
            public void onError(String message) {
                if (generation == mGeneration && mErrorListener != null) {
                    mErrorListener.onError(ERROR_LOAD_FAILED, message);
                }
            }
        });
    }

    public void play() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        mPlayingSince = SystemClock.uptimeMillis();
        if (mDuration != MediaProbe.LIVE) {
            mHandler.postDelayed(mCompletion, Math.max(0, mDuration - mPosition));
        }
    }

    public void pause() {
        if (mPlaying) {
            mPosition += SystemClock.uptimeMillis() - mPlayingSince;
            mPlaying = false;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public void stop() {
        mGeneration++;
        mPrepared = false;
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stop();
        mPreparedListener = null;
        mErrorListener = null;
        mCompletedListener = null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** 截取当前画面：播放中给出一帧（没有解码器，画面是空白的），否则 null */
    public Bitmap snapShot() {
        if (!mPlaying) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        return frame;
    }
}
