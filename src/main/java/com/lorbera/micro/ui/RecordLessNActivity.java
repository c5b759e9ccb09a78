/*
 * Plays a muted live stream on a TextureView by wrapping each available SurfaceTexture in a
 * Surface for the player inherited from BaseRecordActivity. initPlayerView stores the view in
 * targetView and registers the listener, and playback starts once a texture becomes available.
 */
package com.lorbera.micro.ui;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.record.R;

public class RecordLessNActivity extends BaseRecordActivity {


     private TextureView mTextureView;
     /**
      * Null whenever no texture is available: it is set when a texture appears and cleared when
      * that texture is destroyed.
      */
     private Surface surface_;

     @Override
     protected int getContentViewLayoutID() {
          return R.layout.activity_record2;
     }

     @Override
     protected void initPlayerView() {
          targetView = findViewById(R.id.texture_view);
          mTextureView = (TextureView) targetView;
          mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
     }

     private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
          @Override
          public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
               TLog.i(TAG_LOG, "onSurfaceTextureAvailable()");
               // The keep-screen-on flag goes on the activity window, and nothing in this listener
               // clears it again.
               getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
               // A new Surface is made for each new texture and held in surface_, so the destroy
               // callback can release it.
               surface_ = new Surface(surfaceTexture);
               // The first texture creates the player (live, volume 0) and starts it with
               // prepareAndPlay; later textures only hand the new surface to the existing player.
               if (mPlayer == null) {
                    mPlayer = new AliVcMediaPlayer(mContext, surface_);
                    mPlayer.setMediaType(MediaPlayer.MediaType.Live);
                    mPlayer.setPreparedListener(preparedListener);
                    mPlayer.setErrorListener(errorListener);
                    mPlayer.setCompletedListener(completedListener);
                    mPlayer.setVolume(0);
                    prepareAndPlay();
               } else {
                    mPlayer.setVideoSurface(surface_);
               }
          }

          @Override
          public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
               TLog.i(TAG_LOG, "onSurfaceTextureSizeChanged()");
               // Size changes are forwarded only once a player exists.
               if (null != mPlayer) {
                    mPlayer.setSurfaceChanged();
               }

          }

          @Override
          public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
               TLog.i(TAG_LOG, "onSurfaceTextureDestroyed()");
               // The Surface wrapping this texture is released here. Returning true lets
               // TextureView release the SurfaceTexture itself.
               if (surface_ != null) {
                    surface_.release();
                    surface_ = null;
               }
               return true;
          }

          @Override
          public void onSurfaceTextureUpdated(SurfaceTexture surface) {
          }
     };
}
