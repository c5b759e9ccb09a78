// Stand-in for the Aliyun player's MediaPlayer type: media types and the listener interfaces its callers register.
package com.alivc.player;

public interface MediaPlayer {

    enum MediaType {
        Live, Vod
    }

    interface MediaPlayerPreparedListener {
        void onPrepared();
    }

    interface MediaPlayerCompletedListener {
        void onCompleted();
    }

    interface MediaPlayerErrorListener {
        void onError(int code, String message);
    }
}
