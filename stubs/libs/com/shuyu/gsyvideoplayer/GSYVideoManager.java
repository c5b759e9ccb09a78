// Stand-in for the GSY video player manager: there is no decoder here, so no video is ever playing; pausing and
// releasing have nothing to act on and the position stays 0.
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {

    private static final GSYVideoManager sInstance = new GSYVideoManager();

    public static GSYVideoManager instance() {
        return sInstance;
    }

    public static void onPause() {
    }

    public static void releaseAllVideos() {
    }

    /** 当前播放位置（毫秒） */
    public long getCurrentPosition() {
        return 0;
    }
}
