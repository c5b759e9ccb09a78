/*
 * Plays one video from a URL or local path, showing an optional cover image and a progress view
 * until the player is prepared. startActivity puts the path and cover into the Intent extras, and
 * getBundleExtras reads them back into fields. initViewsAndEvents wires the close button, cover,
 * prepare listener and error listener before giving the path to the VideoView, so the listeners
 * are in place when preparation finishes. Playback is paused in onPause and released in onDestroy.
 */
package com.lorbera.framework.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorbera.framework.R;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ImageLoaderHelper;

import java.io.File;

/**
 * 小视频播放：视频地址或本地路径，cover 为可选的封面图（网络地址或本地路径），准备好后隐藏封面自动播放
 */
public class SmallVideoPlayerActivity extends BaseActivity {

    private String mVideoPath;
    private String mCover;
    private VideoView mVideoView;

    public static void startActivity(Context context, String videoPath, String cover) {
        Intent intent = new Intent(context, SmallVideoPlayerActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("cover", cover);
        // A context that is not an Activity, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fw_activity_small_video_player;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mVideoPath = extras.getString("videoPath");
        mCover = extras.getString("cover");
    }

    @Override
    protected void initViewsAndEvents() {
        final ImageView ivCover = $(R.id.fw_iv_video_cover);
        final View progress = $(R.id.fw_video_progress);
        $(R.id.fw_tv_video_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(mCover)) {
            // A cover that names an existing file is shown as a local image; anything else, such
            // as an http address, goes to the network loader.
            if (new File(mCover).exists()) {
                ImageLoaderHelper.displayLocalImage(mCover, ivCover);
            } else {
                ImageLoaderHelper.displayImage(mCover, ivCover, 0);
            }
        }
        mVideoView = $(R.id.fw_video_view);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Cover and progress stay visible until this point, so the cover is replaced only
                // once the video is ready, and playback then starts automatically.
                progress.setVisibility(View.GONE);
                ivCover.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progress.setVisibility(View.GONE);
                mToast.showMessage("视频播放失败");
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own; the cover stays visible.
                return true;
            }
        });
        // With an empty path nothing is loaded and the progress view keeps showing.
        if (!TextUtils.isEmpty(mVideoPath)) {
            mVideoView.setVideoPath(mVideoPath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
