/*
 * Plays one sound at a time through a lazily created singleton that holds a single MediaPlayer and
 * its listener. Each playSound first ends any earlier sound, reporting onEnd(false) to that
 * sound's listener, then prepares the new source asynchronously and starts it once ready.
 * Callbacks compare their player with the current one, so events from a replaced or released
 * player are ignored. finish clears both fields before calling onEnd, so each listener receives at
 * most one onEnd.
 */
package com.lorbera.framework.utils;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * 播放一段声音（网络地址或本地路径），同一时间只播放一段
 */
public class MediaPlayerHelper {

    private static final String TAG_LOG = "MediaPlayerHelper";

    private static MediaPlayerHelper mInstance;

    private MediaPlayer mMediaPlayer;
    private MediaPlayerListener mListener;

    public interface MediaPlayerListener {
        void onStart();

        /**
         * 播放结束
         *
         * @param complete true 正常播放完；false 出错、被停止或被下一段声音打断
         */
        void onEnd(boolean complete);
    }

    /**
     * The synchronized modifier guards only creation of the instance; the player fields are read
     * and written without locks.
     */
    public static synchronized MediaPlayerHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MediaPlayerHelper();
        }
        return mInstance;
    }

    /**
     * 准备好后开始播放并回调 onStart；播放完或出错时回调 onEnd
     */
    public void playSound(String urlOrPath, MediaPlayerListener listener) {
        // Ending the previous sound here calls its listener's onEnd(false) before the new listener
        // is stored.
        release();
        mListener = listener;
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA).build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A prepare callback from a player that has already been replaced or released is
                // ignored.
                if (mp != mMediaPlayer) {
                    return;
                }
                mp.start();
                if (mListener != null) {
                    mListener.onStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mMediaPlayer) {
                    finish(true);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                TLog.e(TAG_LOG, "onError what=" + what + ", extra=" + extra);
                if (mp == mMediaPlayer) {
                    finish(false);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            player.setDataSource(urlOrPath);
            player.prepareAsync();
        } catch (Exception e) {
            TLog.e(TAG_LOG, "playSound: " + e);
            // A bad source or an illegal-state error releases the new player at once and reports
            // onEnd(false) to the new listener.
            finish(false);
        }
    }

    /**
     * 停止并释放当前播放，正在播放时回调 onEnd(false)
     */
    public void release() {
        finish(false);
    }

    /**
     * The fields are cleared before release and onEnd. A listener that starts another sound from
     * inside onEnd therefore does not have that sound torn down by this call.
     */
    private void finish(boolean complete) {
        MediaPlayer player = mMediaPlayer;
        MediaPlayerListener listener = mListener;
        mMediaPlayer = null;
        mListener = null;
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                TLog.e(TAG_LOG, "release: " + e);
            }
        }
        if (listener != null) {
            listener.onEnd(complete);
        }
    }
}
