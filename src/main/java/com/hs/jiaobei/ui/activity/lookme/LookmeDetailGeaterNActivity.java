/*
 * Plays a live stream into a SurfaceView. initPlayerView finds the view and registers
 * surfaceCallback on its holder, and the callback does the rest: on the first surfaceCreated it
 * builds the player, wires the prepared, error and completed listeners and starts playback through
 * prepareAndPlay. On any later surfaceCreated it only hands the new surface to the existing
 * player. mPlayer, mContext, the listeners and prepareAndPlay are shared with the base class, so
 * this subclass only decides how the video surface is made and passed on.
 */
package com.hs.jiaobei.ui.activity.lookme;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.hs.jiaobei.R;
import com.lorbera.framework.utils.TLog;

public class LookmeDetailGeaterNActivity extends BaseLookmeDetailActivity {

    SurfaceView mSurfaceView;

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
            //保持屏幕常亮
            holder.setKeepScreenOn(true);
            // A surface is created again each time the view comes back (for example after the
            // activity returns from the background), so the player is built only once and later
            // surfaces are just attached to it.
            if (mPlayer == null) {
                mPlayer = new AliVcMediaPlayer(mContext, mSurfaceView);
                mPlayer.setMediaType(MediaPlayer.MediaType.Live);
                //设置监听
                mPlayer.setPreparedListener(preparedListener);
                mPlayer.setErrorListener(errorListener);
                mPlayer.setCompletedListener(completedListener);

                prepareAndPlay();
            } else {
                mPlayer.setVideoSurface(mSurfaceView.getHolder().getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            TLog.d(TAG_LOG, "onSurfaceChanged is valid ? " + holder.getSurface().isValid());
            if (mPlayer != null) {
                // The player is told about size or format changes only once it exists; a change
                // that comes before the first surfaceCreated is only logged.
                mPlayer.setSurfaceChanged();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            TLog.d(TAG_LOG, "onSurfaceDestroy.");
        }
    };

    @Override
    protected void initPlayerView() {
        targetView = findViewById(R.id.surfaceView);
        mSurfaceView = (SurfaceView) targetView;
        //设置回调
        mSurfaceView.getHolder().addCallback(surfaceCallback);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_detail_1;
    }
}
