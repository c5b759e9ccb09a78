/*
 * Builds the Universal Image Loader configuration and issues display or prefetch requests through
 * the ImageLoader singleton. Every request uses the same option set apart from the placeholder.
 * ImageLoader must be initialised with a configuration before the display methods can be used.
 */
package com.lorbera.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

/**
 * Universal Image Loader 的配置和显示
 */
public class ImageLoaderHelper {

    /**
     * 磁盘缓存放在 cacheDir，文件名为地址的 MD5
     */
    public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context, String cacheDir) {
        // Loader threads run below normal priority, and the memory cache takes 15% of available
        // app memory. Only one decoded size is kept per image. Queued tasks run newest first, so
        // the most recently requested images load before older ones.
        return new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(15)
                .diskCache(new UnlimitedDiskCache(new File(cacheDir), null, new Md5FileNameGenerator()))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(getOptions(0))
                .build();
    }

    /**
     * 显示网络图片。placeholderRes 为加载中/失败/地址为空时显示的图片，可以是 drawable 或 color，0 表示不显示；
     * imageView 为 null 时只下载到缓存
     */
    public static void displayImage(String url, ImageView imageView, int placeholderRes) {
        if (imageView == null) {
            // With no target view, the image is only loaded into the caches, with no placeholder
            // and no listener.
            ImageLoader.getInstance().loadImage(url, getOptions(0), null);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, getOptions(placeholderRes));
        }
    }

    /**
     * 显示本地文件图片，localPath 为文件路径（不带 file://）
     */
    public static void displayLocalImage(String localPath, ImageView imageView) {
        String uri = localPath == null || localPath.contains("://") ? localPath : ImageDownloader.Scheme.FILE.wrap(localPath);
        ImageLoader.getInstance().displayImage(uri, imageView, getOptions(0));
    }

    /**
     * A placeholder of 0 shows no image. RGB_565 uses half the bitmap memory of ARGB_8888 but has
     * no alpha channel. EXIF orientation is applied when decoding.
     */
    private static DisplayImageOptions getOptions(int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
