// Stand-in for the Aliyun live player: there is no decoder here, so prepareAndPlay reports an error through the
// registered error listener (on the main thread); it never prepares, plays or gives a frame.
package com.alivc.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;

public class AliVcMediaPlayer implements MediaPlayer {

    /** 没有可用的解码器 */
    private static final int ERROR_NO_DECODER = 4001;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayerErrorListener mErrorListener;

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
    }

    public AliVcMediaPlayer(Context context, Surface surface) {
    }

    public void setMediaType(MediaType type) {
    }

    /** 不会准备成功，也不会播放完成，所以这两个监听不会被调用 */
    public void setPreparedListener(MediaPlayerPreparedListener listener) {
    }

    public void setErrorListener(MediaPlayerErrorListener listener) {
        mErrorListener = listener;
    }

    public void setCompletedListener(MediaPlayerCompletedListener listener) {
    }

    public void setVolume(int volume) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setSurfaceChanged() {
    }

    public void prepareAndPlay(String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mErrorListener != null) {
                    mErrorListener.onError(ERROR_NO_DECODER, "当前设备不支持视频播放");
                }
            }
        });
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mErrorListener = null;
    }

    public boolean isPlaying() {
        return false;
    }

    /** 截取当前画面；没有画面时返回 null */
    public Bitmap snapShot() {
        return null;
    }
}
