/*
 * Plays a muted live stream on a SurfaceView through the player field, listeners and
 * prepareAndPlay inherited from BaseRecordActivity. initPlayerView stores the view in targetView,
 * and playback begins only in the surface callbacks.
 */
package com.lorbera.micro.ui;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.record.R;

public class RecordGeaterNActivity extends BaseRecordActivity {

     SurfaceView mSurfaceView;

     @Override
     protected int getContentViewLayoutID() {
          return R.layout.activity_record1;
     }

     @Override
     protected void initPlayerView() {
          targetView = findViewById(R.id.surfaceView);
          mSurfaceView = (SurfaceView) targetView;
          mSurfaceView.getHolder().addCallback(surfaceCallback);
     }

     private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
          @Override
          public void surfaceCreated(SurfaceHolder holder) {
               holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
               holder.setKeepScreenOn(true);
               // The player is built once, on the first surface: live media type, volume 0, then
               // prepareAndPlay. A later surfaceCreated, after the surface was destroyed and
               // rebuilt, only points the existing player at the new surface instead of creating a
               // second one.
               if (mPlayer == null) {
                    mPlayer = new AliVcMediaPlayer(mContext, mSurfaceView);
                    mPlayer.setMediaType(MediaPlayer.MediaType.Live);
                    mPlayer.setPreparedListener(preparedListener);
                    mPlayer.setErrorListener(errorListener);
                    mPlayer.setCompletedListener(completedListener);
                    mPlayer.setVolume(0);
                    prepareAndPlay();
               } else {
                    mPlayer.setVideoSurface(mSurfaceView.getHolder().getSurface());
               }
          }

          @Override
          public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
               TLog.d(TAG_LOG, "onSurfaceChanged is valid ? " + holder.getSurface().isValid());
               // Size changes are passed on through setSurfaceChanged; before a player exists
               // there is nothing to tell.
               if (null != mPlayer) {
                    mPlayer.setSurfaceChanged();
               }
          }

          @Override
          public void surfaceDestroyed(SurfaceHolder holder) {
               TLog.d(TAG_LOG, "onSurfaceDestroy.");
          }
     };

}
