/*
 * Plays recorded replays of a live session, picked by time slot from the last two days, and puts a
 * rewarded video ad before playback. The LookmeVideoModel comes from the launching intent;
 * loadData fetches the day list and fills two four-column grids that share their backing lists
 * with the adapters. Tapping a slot or the first-play button stores startTime and endTime, and
 * getBackLookUrl fetches the replay URL into currentUrl, then starts this activity class again.
 * When that intent reaches this running instance, onNewIntent reloads the lists and either loads
 * an ad or plays, depending on isNeedAd. The player's screen changes and the orientation callbacks
 * decide between fullscreen and normal mode.
 */
package com.hs.jiaobei.ui.activity.lookme;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.adhub.ads.RewardedVideoAd;
import com.adhub.ads.RewardedVideoAdListener;
import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiLookme;
import com.hs.jiaobei.model.BackLookmeDataModel;
import com.hs.jiaobei.model.BackLookmeDetailModel;
import com.hs.jiaobei.model.LookmeVideoModel;
import com.hs.jiaobei.ui.adapter.BackLookFirAdapter;
import com.hs.jiaobei.ui.adapter.BackLookSecAdapter;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.lesson.ui.widget.TryToSeeVideo;
import com.lorbera.micro.lesson.util.ScreenRotateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 回顾视频
 */
public class PastLookmeActivity extends BaseActivity {

    private static final String TAG = "PastLookmeActivity";
    private ImageView iv_title_back;
    private TryToSeeVideo videoplayer;
    private LookmeVideoModel lookmeModel;
    private TextView tv_class;
    private TextView tv_orientation;
    private LinearLayout ll_explain;
    private TextView tv_data_first;
    private RecyclerView ry_backlook_first;
    private TextView tv_data_second;
    private RecyclerView ry_backlook_second;
    /**
     * Each list is the same object handed to its adapter in initRecy, so it is appended to and
     * cleared in place, never replaced.
     */
    private List<BackLookmeDetailModel> firBackList = new ArrayList<>();
    private List<BackLookmeDetailModel> secBackList = new ArrayList<>();
    private BackLookFirAdapter backLookFirAdapter;
    private BackLookSecAdapter backLookSecAdapter;
    private View view_lesson_temp;
    private ImageView im_first_play;
    /**
     * startTime and endTime are written by a slot tap or the first-play button just before
     * getBackLookUrl reads them as the replay range.
     */
    private String startTime;
    private String endTime;
    private MultiStateView multiStateView;
    private RelativeLayout rl_surfaceview_container;
    /**
     * Replaced in initView by a 16:9 height derived from the display width.
     */
    int playerHeightPortrait = 100;
    /**
     * Set only by a successful URL request; playVideo shows a toast and stops while it is still
     * null.
     */
    private String currentUrl = null;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // When there is no intent or no extra, lookmeModel stays null, and initData reports this
        // and calls tokenOut.
        Intent intent = getIntent();
        if (intent != null) {
            lookmeModel = (LookmeVideoModel) intent.getSerializableExtra("lookme_model");
        }
    }
    @Override
    protected void initViewsAndEvents() {
        // Views must be bound before events and adapters use them, and the adapters must exist
        // before loadData's success callback fills them.
        initView();
        initEvent();
        initRecy();
        loadData();
        showMessagePop();
    }

    /**
     * 展示回看弹窗
     */
    private void showMessagePop() {
        View popView = View.inflate(mContext, R.layout.pop_past_message_layout, null);
        // Touches outside the dialog don't close it; the tv_finish button cancels it.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(popView).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // Clearing the window background leaves only the inflated layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(null);
        TextView tv_finish = popView.findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    private void initEvent() {
        videoplayer.setOnScreenChangedListener(new Jzvd.OnScreenChangedListener() {
            @Override
            public void screenChangedByUser() {
                //屏幕旋转：当用户点击全屏按钮或返回按钮时，重新设置屏幕方向锁定：
                ScreenRotateUtils.getInstance(mContext).setOpenSensor(false);
                // Removing the pending runnable first means repeated taps restart the 3000 ms
                // wait, so the sensor comes back 3 s after the last tap.
                mHandler.removeCallbacks(sensorRunnable);
                mHandler.postDelayed(sensorRunnable, 3000);
            }
        });
        videoplayer.setOnErrorListener(new TryToSeeVideo.OnErrorListener() {
            @Override
            public void onError() {
                // After a playback error, the next playback from onNewIntent skips the ad and
                // plays at once.
                isNeedAd = false;
            }
        });
        videoplayer.setOnPlayingListener(new TryToSeeVideo.OnPlayingListener() {
            @Override
            public void onPlaying() {
                // Once a video is playing, the next playback from onNewIntent goes through loadAd
                // first.
                isNeedAd = true;
            }
        });
        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(new ScreenRotateUtils.OrientationChangeListener() {
            @Override
            public void orientationChange(final int orientation) {
                TLog.i(TAG_LOG, "orientationChange(): " + orientation + " --- mJzvdStd.screen: " + videoplayer.screen);
                if (Jzvd.CURRENT_JZVD != null) {
                    // 仅在视频播放状态(5)下响应方向变化
                    if (videoplayer.state != 5) {
                        return;
                    }
                    if (videoplayer.screen == 2) {
                        return;
                    }
                    // For example, 90 or 270 degrees falls in 45..315 and enters fullscreen from
                    // screen 0, while 20 or 330 falls in the portrait branch and leaves screen 1.
                    if (orientation >= 45 && orientation <= 315) { // 传感器角度90度或者270度的时候，触发自动横屏

                        if (videoplayer.screen == 0) {
                            changeScreenFullLandscape(ScreenRotateUtils.orientationDirection); // 自动全屏横屏
                        }
                    } else if (orientation >= 0 && orientation < 45 || orientation > 315) { // 重力感应的竖屏角度
                        if (videoplayer.screen == 1) {
                            changeScrenNormal();
                        }
                    }
                }
            }
        });
        iv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        im_first_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 初始化默认播放视频数据
                 */
                if (firBackList.size() > 0) {
                    startTime = firBackList.get(0).getStartTime();
                    endTime = firBackList.get(0).getEndTime();
                    getBackLookUrl();
                }

            }
        });
    }

    private void changeScrenNormal() {
        TLog.i(TAG_LOG, "changeScrenNormal()");
        // screen 1 为全屏
        if (videoplayer != null && videoplayer.screen == 1) {
            videoplayer.autoQuitFullscreen();
        }
    }

    /**
     * For example, with the last auto-fullscreen at t, a call at t+1500 ms is ignored and one at
     * t+2500 ms goes fullscreen; the timestamp is static on Jzvd, so it is shared with every
     * player.
     */
    private void changeScreenFullLandscape(float screenOrientation) {
        TLog.i(TAG_LOG, "changeScreenFullLandscape()");
        if (videoplayer != null && videoplayer.screen != 1) {
            if ((System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime) > 2000) { // 避免频繁连续进入横屏
                videoplayer.autoFullscreen(screenOrientation);
                Jzvd.lastAutoFullscreenTime = System.currentTimeMillis();
            }
        }
    }

    private void loadData() {
        // 3: 加载中
        multiStateView.setViewState(3);
        ApiLookme.getLookingBackDate(mContext, new ApiBase.ResponseMoldel<List<BackLookmeDataModel>>() {
            @Override
            public void onFailure(int status, String msg) {
                // 1: 加载失败
                multiStateView.setViewState(1);
                // Each retry click runs the whole load again, starting from the loading state.
                View errorStateView = multiStateView.getView(1);
                View tv_retry = errorStateView.findViewById(R.id.retry);
                tv_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }

            @Override
            public void onSuccess(List<BackLookmeDataModel> backMeList) {
                // With an empty list, initData and the grid filling are skipped, so the header
                // texts keep their previous values.
                if (backMeList.size() > 0) {
                    // 0: 内容
                    multiStateView.setViewState(0);
                } else {
                    // 2: 空数据
                    multiStateView.setViewState(2);
                    return;
                }

                // initData fills the header texts and cover first, then the first two days feed
                // the grids.
                initData(backMeList);
                /**
                 * 默认展示第一天数据，当前天数
                 */

                if (backMeList.get(0) != null) {
                    List<BackLookmeDetailModel> lookingBackDate1 = backMeList.get(0).getLookingBackDateList();
                    // This appends to the list the adapter already holds, so callers must clear it
                    // before reloading; onNewIntent does this.
                    firBackList.addAll(lookingBackDate1);
                    backLookFirAdapter.setBackList(firBackList);

                    /**
                     * 默认展示第二天数据
                     */
                    if (backMeList.size() > 1 && backMeList.get(1) != null) {
                        List<BackLookmeDetailModel> lookingBackDate2 = backMeList.get(1).getLookingBackDateList();
                        secBackList.addAll(lookingBackDate2);
                        backLookSecAdapter.setBackList(secBackList);
                    }
                }
            }
        });
    }

    private void initData(List<BackLookmeDataModel> backMeList) {
        videoplayer.posterImageView.setImageResource(R.drawable.ic_backloome_cover);
        // Without the model there are no names or serial number to show, so this reports the case
        // and calls tokenOut instead.
        if (lookmeModel == null) {
            CrashReportUtil.postCatchedException("lookmeModel == null");
            FrameworkLibManager.getLibListener().tokenOut(mContext, null);
            return;
        }
        // When the class name equals the empty string, the name is shown in both text views.
        tv_class.setText("".equals(lookmeModel.getClassName()) ? lookmeModel.getName() : lookmeModel.getClassName());
        tv_orientation.setText(lookmeModel.getName());
        if (backMeList.get(0) != null) {
            tv_data_first.setText(backMeList.get(0).getTime());
            if (backMeList.size() > 1 && backMeList.get(1) != null) {
                tv_data_second.setText(backMeList.get(1).getTime());
            }
        }
    }

    private void initView() {
        // For example, a 1080 px wide display gives 1080 * 720 / 1280 = 607 px after integer
        // division.
        playerHeightPortrait = DensityUtil.getDisplayWidth(mContext) * 720 / 1280;
        rl_surfaceview_container = $(R.id.rl_surfaceview_container);
        ViewGroup.LayoutParams params = rl_surfaceview_container.getLayoutParams();
        params.height = playerHeightPortrait;
        rl_surfaceview_container.setLayoutParams(params);

        videoplayer = $(R.id.videoplayer);
        videoplayer.setSpeedControlEnable(this, true);
        // With the built-in start button hidden, playback can begin only through im_first_play or
        // a slot tap, which first fetch a URL.
        videoplayer.startButton.setVisibility(View.GONE);
        view_lesson_temp = $(R.id.view_lesson_temp);
        im_first_play = $(R.id.im_first_play);
        // Keeps the first-play overlay drawn above the player inside the container.
        im_first_play.bringToFront();
        iv_title_back = $(R.id.iv_title_back);
        tv_class = $(R.id.tv_class);
        tv_orientation = $(R.id.tv_orientation);
        ll_explain = $(R.id.ll_explain);
        tv_data_first = $(R.id.tv_data_first);
        ry_backlook_first = $(R.id.ry_backlook_first);
        tv_data_second = $(R.id.tv_data_second);
        ry_backlook_second = $(R.id.ry_backlook_second);
        multiStateView = $(R.id.multiStateView);
    }

    private void initRecy() {
        // Each grid needs its own GridLayoutManager; both lay out four slots per row.
        GridLayoutManager mgrFirst = new GridLayoutManager(mContext, 4);
        GridLayoutManager mgrSecond = new GridLayoutManager(mContext, 4);
        ry_backlook_first.setLayoutManager(mgrFirst);
        ry_backlook_second.setLayoutManager(mgrSecond);
        backLookFirAdapter = new BackLookFirAdapter(mContext);
        backLookFirAdapter.setBackList(firBackList);
        backLookSecAdapter = new BackLookSecAdapter(mContext);
        backLookSecAdapter.setBackList(secBackList);

        ry_backlook_first.setAdapter(backLookFirAdapter);
        ry_backlook_second.setAdapter(backLookSecAdapter);

        backLookFirAdapter.setOnFirAdapterListener(new BackLookFirAdapter.onFirAdapterListener() {
            @Override
            public void onBackLookListener(int position) {
                // The position indexes the same list the adapter shows, so the slot maps to its
                // own start and end times.
                BackLookmeDetailModel backLookmeDetailModel = firBackList.get(position);
                startTime = backLookmeDetailModel.getStartTime();
                endTime = backLookmeDetailModel.getEndTime();
                getBackLookUrl();  //获取回看视频地址
            }
        });

        backLookSecAdapter.setOnSecAdapterListener(new BackLookSecAdapter.onSecAdapterListener() {
            @Override
            public void onBackLookListener(int position) {
                BackLookmeDetailModel backLookmeDetailModel = secBackList.get(position);
                startTime = backLookmeDetailModel.getStartTime();
                endTime = backLookmeDetailModel.getEndTime();
                getBackLookUrl();  //获取回看视频地址
            }
        });
    }

    private void getBackLookUrl() {
        // The request uses whatever startTime and endTime were stored last; on failure, currentUrl
        // keeps its earlier value.
        ApiLookme.getLookingBack(mContext, lookmeModel.getSerialNumber(), startTime, endTime, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String url) {
                im_first_play.setVisibility(View.GONE);
                currentUrl = url;
                /**
                 * 刷新界面并播放
                 */
                Intent intent = new Intent(mContext, PastLookmeActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(int status, String msg) {
                mToast.showMessage("获取回看视频地址失败");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // 显示视频截图
        view_lesson_temp.setVisibility(View.VISIBLE);
        if (firBackList != null && secBackList != null) {
            // Clearing before loadData stops the appends in onSuccess from duplicating the slots.
            firBackList.clear();
            secBackList.clear();
        }
        loadData();
        ScreenRotateUtils.getInstance(this).start(this);
        // 开始播放或者广告
        if (isNeedAd) {
            // Any earlier ad object is destroyed before loadAd builds a new one.
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy();
                mRewardedVideoAd = null;
            }
            loadAd();
        }
        else {
            JzvdStd.goOnPlayOnResume();
            // 播放视频
            playVideo();
        }
    }
      //--------------------------------- 播放视频 -------------------------------
    private void loadAd() {
        // Playback starts only from onRewarded or a load failure; onRewardedVideoAdLoaded only
        // shows the ad, and closing it without a reward starts nothing.
        mRewardedVideoAd = new RewardedVideoAd(this, "AD_UNIT_ID_PLACEHOLDER", new RewardedVideoAdListener() {
            @Override
            public void onRewarded() {
                Log.i("AdHubsDemo", "PastLookmeActivity enter onRewarded");
                JzvdStd.goOnPlayOnResume();
                playVideo();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.i("AdHubsDemo", "PastLookmeActivity enter onRewardedVideoAdFailedToLoad errorCode = " + i);
                // 广告加载失败，开始播放
                JzvdStd.goOnPlayOnResume();
                playVideo();
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i("AdHubsDemo", "PastLookmeActivity enter onRewardedVideoAdLoaded");
                // 广告可以播放的情况下
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.showAd(PastLookmeActivity.this);
                }

            }

            @Override
            public void onRewardedVideoAdShown() {
                Log.i("AdHubsDemo", "PastLookmeActivity enter onRewardedVideoAdShown");

            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.i("AdHubsDemo", "PastLookmeActivity enter onRewardedVideoAdClosed");
                // 广告消失
            }

            @Override
            public void onRewardedVideoClick() {
                Log.i("AdHubsDemo", "PastLookmeActivity enter onRewardedVideoClick");

                // 广告点击
            }

        }, 10000);
        mRewardedVideoAd.loadAd();
    }

    public void playVideo() {
        // The cover is hidden even when the URL turns out to be null.
        setVideoCoverViewsGone();
        if (currentUrl == null) {
            mToast.showMessage("视频地址为空");
            return;
        }
        // The player is reset with a zero seek position before setUp, so each new URL plays from
        // the beginning.
        videoplayer.setSeekToInAdvance(0);
        videoplayer.reset();
        videoplayer.setUp(currentUrl, "", 0);
        videoplayer.startVideo();
    }

    private void setVideoCoverViewsGone() {
        view_lesson_temp.setVisibility(View.GONE);
    }

//    ---------------------------------------Activity 生命周期 -------------------------------------------

    @Override
    public void onBackPressed() {
        // When the player handles the back press, for example by leaving fullscreen, the activity
        // stays open.
        if (JzvdStd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Removing the listeners and the pending runnable stops orientation callbacks or sensor
        // re-enabling from reaching a closing activity; then every player is released.
        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(null);
        mHandler.removeCallbacks(sensorRunnable);
        videoplayer.setOnScreenChangedListener(null);
        JzvdStd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        // The ad and the handler callbacks are torn down before super.onDestroy.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
        }
        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(null);
        mHandler.removeCallbacks(sensorRunnable);
        super.onDestroy();
    }
    //------------------------------广告---------------------------------------
    private boolean isNeedAd = true;
    RewardedVideoAd mRewardedVideoAd;

    //------------------------屏幕方向------------------------------------------------
    Runnable sensorRunnable = new Runnable() {
        @Override
        public void run() {
            // 重新开启重力感应旋转
            ScreenRotateUtils.getInstance(mContext).setOpenSensor(true);
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_past_lookme;
    }

}
