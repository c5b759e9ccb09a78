/*
 * Starts system activities to take a photo, crop an image to a square, pick a video, or pick any
 * openable file, each under its own request code. Handling the result is left to the calling
 * Activity's onActivityResult. The camera and crop methods return the path their output should be
 * written to, named with a second-resolution timestamp in the camera image directory. The caller
 * must keep that path to find the result. Resolving returned Uris is delegated to
 * FileUtils.getPath.
 */
package com.lorbera.framework.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorbera.framework.config.BaseAppConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照、裁剪、选视频、选文件。结果在 Activity 的 onActivityResult 中按请求码处理：
 * 1112 拍照，1113 裁剪，1114 本地视频，1115 本地文件
 */
public class ImageSelectorUtil {

    private static final String TAG_LOG = "ImageSelectorUtil";

    private static final int REQUEST_CODE_CAMERA = 1112;
    private static final int REQUEST_CODE_CROP = 1113;
    private static final int REQUEST_CODE_VIDEO = 1114;
    private static final int REQUEST_CODE_FILE = 1115;

    /**
     * 打开相机拍照，照片保存到相机目录，返回照片路径
     */
    public static String modifyFromCamara(Activity activity) {
        File file = new File(BaseAppConstants.getCameraImagePath(), "IMG_" + timeStamp() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file Uri in EXTRA_OUTPUT tells the camera app where to write the photo. The path is
        // returned even when no camera app is found and nothing is started.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        start(activity, intent, REQUEST_CODE_CAMERA);
        return file.getAbsolutePath();
    }

    /**
     * 裁剪为正方形（头像），返回裁剪结果的保存路径
     */
    public static String crop(Activity activity, Uri uri) {
        File file = new File(BaseAppConstants.getCameraImagePath(), "CROP_" + timeStamp() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The read and write grants let the crop activity open the input Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Output is scaled to 400×400 pixels at a 1:1 aspect ratio and written to the file rather
        // than returned as intent data.
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        start(activity, intent, REQUEST_CODE_CROP);
        return file.getAbsolutePath();
    }

    /**
     * 从媒体库选择视频
     */
    public static void getLocalVideo(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        start(activity, intent, REQUEST_CODE_VIDEO);
    }

    /**
     * 选择任意本地文件
     */
    public static void getLocalFile(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(activity, intent, REQUEST_CODE_FILE);
    }

    /**
     * getPath and getRealPathFromUri both return exactly what FileUtils.getPath returns.
     */
    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }

    /**
     * A missing handler activity is logged and swallowed, so the caller sees no error and
     * onActivityResult is never called.
     */
    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            TLog.e(TAG_LOG, "no activity for " + intent + ": " + e);
        }
    }

    private static String timeStamp() {
        // Two calls within the same second produce the same name, so the later output file
        // replaces the earlier one.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
    }
}
