/*
 * Plays one video full screen with the TryToSeeVideo player and switches between normal and
 * landscape full screen as the device turns. startActivity packs the URL and cover into extras,
 * and getBundleExtras reads them back. initViewsAndEvents then wires the listeners, starts
 * playback and loads the poster. ScreenRotateUtils reports angles to a listener that only acts
 * while the video plays, and a user's own screen toggle pauses that sensor for three seconds
 * through sensorRunnable on mHandler. finish and onDestroy detach the listener and the pending
 * runnable.
 */
package com.lorbera.micro.manager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.ui.widget.TryToSeeVideo;
import com.lorbera.micro.lesson.util.ScreenRotateUtils;

public class VideoPlayActivity extends BaseActivity {

    TryToSeeVideo jzvdStd;//播放器
    private String videoUrl;
    private String frontCover;

    /**
     * The extra keys "videoUrl" and "frontCover" must match the ones getBundleExtras reads; a null
     * or empty cover just leaves the poster unset.
     */
    public static void startActivity(Context context, String url, String frontCover) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("videoUrl", url);
        intent.putExtra("frontCover", frontCover);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        videoUrl = extras.getString("videoUrl");
        frontCover = extras.getString("frontCover");
    }

    @Override
    protected int getContentViewLayoutID() {
        // requestWindowFeature only works before the content view exists, so the no-title and
        // full-screen window settings are applied before the layout ID is returned.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_video_play;
    }

    @Override
    protected void initViewsAndEvents() {
        $(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        jzvdStd = (TryToSeeVideo) findViewById(R.id.videoplayer);
        jzvdStd.setSpeedControlEnable(this, true);
        jzvdStd.setOnScreenChangedListener(new Jzvd.OnScreenChangedListener() {
            @Override
            public void screenChangedByUser() {
                // Turning the sensor off while the user's toggle takes effect stops the next
                // reading from flipping the screen straight back; removing the pending runnable
                // first restarts the 3000 ms window on every toggle, so an older post cannot
                // re-enable the sensor early.
                ScreenRotateUtils.getInstance(mContext).setOpenSensor(false);
                mHandler.removeCallbacks(sensorRunnable);
                mHandler.postDelayed(sensorRunnable, 3000);
            }
        });
        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(new ScreenRotateUtils.OrientationChangeListener() {
            @Override
            public void orientationChange(int rotation) {
                // state 5: playing; screen 0: normal, 1: fullscreen, 2: tiny
                if (Jzvd.CURRENT_JZVD != null
                        && jzvdStd.state == 5
                        && jzvdStd.screen != 2
                ) {
                    // Angles from 45 to 315 count as tilted and only enlarge from normal (screen
                    // 0); angles below 45 or above 315 count as upright and only shrink from full
                    // screen (screen 1). For example 90 with screen 0 goes full landscape, 30 with
                    // screen 1 returns to normal, and 90 with screen 1 does nothing.
                    if (rotation >= 45 && rotation <= 315 && jzvdStd.screen == 0) {
                        changeScreenFullLandscape(ScreenRotateUtils.orientationDirection);//转横屏
                    } else if ((rotation >= 0 && rotation < 45 || rotation > 315) && jzvdStd.screen == 1) {
                        changeScrenNormal();//缩小屏幕
                    }
                }
            }
        });
        jzvdStd.setUp(videoUrl, "", 0);
        jzvdStd.startVideo();
        if (!TextUtils.isEmpty(frontCover)) {
            // An "http" prefix selects network loading; any other non-empty string is loaded as a
            // local path.
            if (frontCover.startsWith("http")) {
                ImageLoaderHelper.displayImage(frontCover, jzvdStd.posterImageView, 0);
            } else {
                ImageLoaderHelper.displayLocalImage(frontCover, jzvdStd.posterImageView);
            }
        }
    }

    Runnable sensorRunnable = new Runnable() {
        @Override
        public void run() {
            ScreenRotateUtils.getInstance(mContext).setOpenSensor(true);
        }
    };

    private void changeScrenNormal() {
        if (jzvdStd != null && jzvdStd.screen == 1) {
            jzvdStd.autoQuitFullscreen();
        }
    }

    private void changeScreenFullLandscape(float x) {
        // Automatic full screen is throttled through the shared Jzvd.lastAutoFullscreenTime: a
        // call within 2000 ms of the previous automatic switch is ignored, so readings that waver
        // around 45 degrees cannot re-enter full screen repeatedly.
        if (jzvdStd != null
                && jzvdStd.screen != 1
                && (System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime) > 2000) {
            jzvdStd.autoFullscreen(x);
            Jzvd.lastAutoFullscreenTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenRotateUtils.getInstance(this).start(this);
        JzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenRotateUtils.getInstance(this).stop();
        JzvdStd.goOnPlayOnPause();
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press (backPress returns true), the activity stays
        // open; otherwise the normal handling finishes it.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(null);
        mHandler.removeCallbacks(sensorRunnable);
    }

    @Override
    public void finish() {
        // The same cleanup also runs here, not only in onDestroy, so the rotation listener, the
        // delayed sensor runnable and all JZVD playback are dropped as soon as the activity
        // finishes.
        super.finish();
        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(null);
        mHandler.removeCallbacks(sensorRunnable);
        jzvdStd.setOnScreenChangedListener(null);
        Jzvd.releaseAllVideos();
    }
}
