/*
 * Extends the JzvdStd player with a speed picker and two callbacks for the hosting screen.
 * setSpeedControlEnable adds a speed button on first use, whose tap opens a single-choice dialog
 * on the given activity; a choice stores the index and applies the matching rate if the player is
 * playing. onStatePlaying re-applies the stored rate each time playback enters the playing state
 * and then notifies the playing listener, while onStateError notifies the error listener after the
 * base class handles the error.
 */
package com.lorbera.micro.lesson.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

/**
 * 微课播放器：在 JzvdStd 上加倍速播放，并把出错、开始播放通知给页面
 */
public class TryToSeeVideo extends JzvdStd {

    public interface OnErrorListener {
        void onError();
    }

    public interface OnPlayingListener {
        void onPlaying();
    }

    /**
     * SPEEDS and SPEED_NAMES are parallel arrays indexed by speedIndex, so they must keep the same
     * length and order.
     */
    private static final float[] SPEEDS = {0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    private static final String[] SPEED_NAMES = {"0.75X", "1.0X", "1.25X", "1.5X", "2.0X"};

    private OnErrorListener mOnErrorListener;
    private OnPlayingListener mOnPlayingListener;
    private Activity mActivity;
    private TextView tv_speed;
    /**
     * Starts at index 1, the 1.0 entry of SPEEDS, which is also the checked item when the dialog
     * first opens.
     */
    private int speedIndex = 1;

    public TryToSeeVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnPlayingListener(OnPlayingListener listener) {
        mOnPlayingListener = listener;
    }

    /**
     * 显示或隐藏“倍速”按钮，选择倍速的对话框依附在 activity 上
     */
    public void setSpeedControlEnable(Activity activity, boolean enable) {
        mActivity = activity;
        // The button is created and added only on the first call; later calls just toggle its
        // visibility and may swap the activity.
        if (tv_speed == null) {
            tv_speed = new TextView(getContext());
            tv_speed.setTextColor(Color.WHITE);
            tv_speed.setText("倍速");
            // 8 dp converted to pixels, for example 16 px at density 2.0.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            tv_speed.setPadding(pad, pad, pad, pad);
            tv_speed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpeedDialog();
                }
            });
            addView(tv_speed, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }
        tv_speed.setVisibility(enable ? VISIBLE : GONE);
    }

    private void showSpeedDialog() {
        // No dialog without an activity or once it is finishing, since the dialog is built on that
        // activity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mActivity).setTitle("播放速度")
                .setSingleChoiceItems(SPEED_NAMES, speedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        speedIndex = which;
                        // At the normal rate the button returns to its default label; any other
                        // choice shows the rate name.
                        tv_speed.setText(speedIndex == 1 ? "倍速" : SPEED_NAMES[speedIndex]);
                        applySpeed();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void applySpeed() {
        // Setting the rate outside the playing state is skipped; onStatePlaying applies the stored
        // index once playback starts.
        if (mediaInterface != null && state == STATE_PLAYING) {
            mediaInterface.setSpeed(SPEEDS[speedIndex]);
        }
    }

    @Override
    protected void onStateError() {
        // Base handling runs before the listener is told about the error.
        super.onStateError();
        if (mOnErrorListener != null) {
            mOnErrorListener.onError();
        }
    }

    @Override
    protected void onStatePlaying() {
        super.onStatePlaying();
        // 新的播放也用已选的倍速
        applySpeed();
        if (mOnPlayingListener != null) {
            mOnPlayingListener.onPlaying();
        }
    }
}
