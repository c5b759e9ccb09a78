// Stand-in for the AdHub rewarded-video listener.
package com.adhub.ads;

public interface RewardedVideoAdListener {

    void onRewarded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdShown();

    void onRewardedVideoAdClosed();

    void onRewardedVideoClick();
}
