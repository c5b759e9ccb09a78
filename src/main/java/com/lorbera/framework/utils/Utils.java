/*
 * Checks email and mainland mobile strings against precompiled patterns, and takes a frame from a
 * video as a Bitmap, which it can also scale to a thumbnail. createVideoThumbnail builds on
 * getVideoThumb2, which logs failures through TLog and returns null.
 */
package com.lorbera.framework.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import java.util.regex.Pattern;

public class Utils {

    private static final String TAG_LOG = "Utils";

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Example: "13912345678" matches: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    /**
     * 大陆手机号：1 开头的 11 位数字，第二位 3-9
     */
    public static boolean isMobileNO(String str) {
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    /**
     * 视频的缩略图，缩放裁剪为 width x height；取不到时返回 null
     */
    public static Bitmap createVideoThumbnail(String path, int width, int height) {
        Bitmap bitmap = getVideoThumb2(path);
        if (bitmap == null) {
            return null;
        }
        // OPTIONS_RECYCLE_INPUT recycles the full-size frame after cropping, so only the returned
        // bitmap is usable.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 视频第一帧（原尺寸）；取不到时返回 null
     */
    public static Bitmap getVideoThumb2(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            TLog.e(TAG_LOG, "getVideoThumb: " + e);
            return null;
        } finally {
            // Errors from release are swallowed so they can't replace the returned frame or the
            // earlier error.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
