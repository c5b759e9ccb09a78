/*
 * Stops a MediaRecorder and then releases it, and returns false when stop finds nothing recorded.
 */
package com.lorbera.framework.utils;

import android.media.MediaRecorder;

/**
 * 录音、录像共用的 MediaRecorder 处理
 */
public class RecorderUtil {

    /**
     * 停止并释放
     *
     * @return false：没有录到数据（此时 stop 抛出异常）
     */
    public static boolean stopAndRelease(MediaRecorder recorder) {
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        // This runs after the catch whichever way stop ended, so the recorder is freed in both
        // cases and can't be used again.
        recorder.release();
        return ok;
    }
}
