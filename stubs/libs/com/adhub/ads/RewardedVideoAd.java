// Stand-in for the AdHub rewarded video: no ad can be had here, so loadAd reports a load failure (asynchronously, on the main thread).
package com.adhub.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd {

    /** 没有可用广告 */
    private static final int ERROR_NO_AD = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;

    public RewardedVideoAd(Context context, String adUnitId, RewardedVideoAdListener listener, long timeout) {
        mListener = listener;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdFailedToLoad(ERROR_NO_AD);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void showAd(Activity activity) {
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
