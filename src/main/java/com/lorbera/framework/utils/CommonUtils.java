/*
 * Formats byte counts for display and turns bitmaps into JPEG data URLs.
 */
package com.lorbera.framework.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class CommonUtils {

    /**
     * 字节数转为显示文本，例如 1536 得到 "1.50KB"
     */
    public static String size(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // Units step by 1024 with two decimals: 1048576 gives "1.00MB", and values under 1024,
        // including negative ones, stay in whole bytes, as in "512B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024f) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024f * 1024f)) + "MB";
        }
        return format.format(size / (1024f * 1024f * 1024f)) + "GB";
    }

    /**
     * 图片转为 JPEG 的 data URL（"data:image/jpeg;base64,..."），网页可直接作为 img 的 src
     */
    public static String imgToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP keeps the Base64 text on one line without newlines, as a data URL needs.
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
