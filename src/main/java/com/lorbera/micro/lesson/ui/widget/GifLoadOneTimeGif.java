/*
 * Plays a GIF resource into an ImageView a set number of times through Glide and calls back when
 * playback should be over. When the drawable is ready the request listener sets its loop count,
 * sums the frame delays with a separate decoder to get the length of one pass, and schedules the
 * callback on the main thread after that length times the loop count. A failed load posts the same
 * callback right away, so callers get a completion signal on both paths.
 */
package com.lorbera.micro.lesson.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 用 Glide 把 GIF 播放指定的次数，播完（或加载失败）时回调 gifPlayComplete
 */
public class GifLoadOneTimeGif {

    public interface GifListener {
        void gifPlayComplete();
    }

    public static void loadOneTimeGif(final Context context, int resId, ImageView imageView, final int loopCount, final GifListener gifListener) {
        // Handler on the main looper so the listener runs on the UI thread whichever thread Glide
        // reports from.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                if (gifListener != null) {
                    gifListener.gifPlayComplete();
                }
            }
        };
        Glide.with(context).asGif().load(resId).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // Returning false leaves Glide's own failure handling in place while the caller
                // still gets its completion call.
                handler.post(complete);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                resource.setLoopCount(loopCount);
                // 一遍的时长 = 各帧停留时间之和
                int duration = 0;
                try {
                    GifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(Glide.get(context).getBitmapPool()),
                            new GifHeaderParser().setData(resource.getBuffer()).parseHeader(), resource.getBuffer());
                    for (int i = 0; i < decoder.getFrameCount(); i++) {
                        // getDelay is in milliseconds, matching postDelayed; for example 10 frames
                        // of 100 ms give 1000 ms per pass.
                        duration += decoder.getDelay(i);
                    }
                    decoder.clear();
                } catch (Exception e) {
                    // If decoding throws, duration keeps whatever was summed so far, possibly 0,
                    // and the callback then fires almost at once.
                    e.printStackTrace();
                }
                // A loopCount below 1 is timed as a single pass; for example loopCount 3 with 1000
                // ms per pass fires after 3000 ms.
                handler.postDelayed(complete, (long) duration * Math.max(loopCount, 1));
                return false;
            }
        }).into(imageView);
    }
}
