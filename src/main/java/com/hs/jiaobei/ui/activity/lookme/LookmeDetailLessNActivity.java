/*
 * Plays a live stream into a TextureView. The view's SurfaceTexture is wrapped in a Surface kept
 * in surface_, which the player renders into. When the texture becomes available, any older
 * wrapper is released and replaced; the player is created once on the first call and only has its
 * surface swapped on later calls. When the texture is destroyed, the wrapper is released and set
 * to null. The player, context, listeners and prepareAndPlay come from the base class, and
 * initPlayerView must run so the listener is attached before the texture exists.
 */
package com.hs.jiaobei.ui.activity.lookme;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.hs.jiaobei.R;
import com.lorbera.framework.utils.TLog;

public class LookmeDetailLessNActivity extends BaseLookmeDetailActivity {

    private TextureView mTextureView;

    private Surface surface_;// 用于预览渲染的surface

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            TLog.i(TAG_LOG, "onSurfaceTextureAvailable()");
            //保持屏幕亮屏，确保观看的过程中屏幕一直处于亮屏状态
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // A texture can become available more than once over the view's life, so the previous
            // wrapper is released first to avoid keeping two Surfaces for the same player.
            if (surface_ != null) {
                surface_.release();
            }
            surface_ = new Surface(surfaceTexture);
            // Only the first available texture creates and starts the player; later ones reuse it
            // and just point it at the new surface.
            if (mPlayer == null) {
                mPlayer = new AliVcMediaPlayer(mContext, surface_);
                mPlayer.setMediaType(MediaPlayer.MediaType.Live);
                //设置监听
                mPlayer.setPreparedListener(preparedListener);
                mPlayer.setErrorListener(errorListener);
                mPlayer.setCompletedListener(completedListener);

                prepareAndPlay();
            } else {
                mPlayer.setVideoSurface(surface_);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            TLog.i(TAG_LOG, "onSurfaceTextureSizeChanged()");
            if (mPlayer != null) {
                // Size changes reach the player only after it exists; earlier calls are only
                // logged.
                mPlayer.setSurfaceChanged();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            TLog.i(TAG_LOG, "onSurfaceTextureDestroyed()");
            // The wrapping Surface is released here, and returning true tells TextureView to
            // release the SurfaceTexture itself.
            if (surface_ != null) {
                surface_.release();
                surface_ = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    @Override
    protected void initPlayerView() {
        // The layout id must name a TextureView, because the cast that follows would fail on any
        // other view type.
        targetView = findViewById(R.id.texture_view);
        mTextureView = (TextureView) targetView;
        //设置回调
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_detail_2;
    }
}
