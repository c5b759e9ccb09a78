/*
 * Decodes an image at a power-of-two sample size, then scales it so its long side fits MAX_SIDE
 * and rotates it to its EXIF orientation. The result is written as JPEG under a unique name in the
 * temp directory. The async variants start a new thread per call and pass results to deliver,
 * which posts them to the main thread: a non-null result goes to onSuccess and null to onFailure.
 * sSequence is shared by all saves to keep file names distinct.
 */
package com.lorbera.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.lorbera.framework.config.BaseAppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片压缩：按拍摄方向摆正，长边缩到 MAX_SIDE 以内，重新编码为 JPEG 保存到临时目录。
 * 同步方法应在子线程调用；异步方法的回调在主线程
 */
public class CompressImageUtil {

    private static final String TAG_LOG = "CompressImageUtil";
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;
    /**
     * Atomic, so saves running on several threads at once still get different suffixes.
     */
    private static final AtomicInteger sSequence = new AtomicInteger();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onSuccess(Object object);

        void onFailure();
    }

    /**
     * 返回压缩后的新文件，失败返回 null
     */
    public static File compressImage(Context context, File file) {
        // A missing path or a directory yields null.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the image size without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            // An image that cannot be decoded reports non-positive dimensions and yields null.
            if (longSide <= 0) {
                return null;
            }
            options.inSampleSize = 1;
            // Doubles the sample size while half the long side is still at least MAX_SIDE. A
            // 4000px side gives 2, since 4000/4 = 1000 < 1280; the decoded image is about 2000px
            // and is then scaled by 0.64 to 1280. A 2000px side keeps 1.
            while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                return null;
            }
            // Capped at 1, so small images are never enlarged.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            int degree = getDegree(file.getAbsolutePath());
            if (scale < 1f || degree != 0) {
                Matrix matrix = new Matrix();
                // Scales first and then rotates; a 90 or 270 degree turn swaps width and height,
                // and filtering smooths the result.
                matrix.postScale(scale, scale);
                matrix.postRotate(degree);
                Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled only when a new bitmap was returned; otherwise recycling
                // would free the bitmap about to be saved.
                if (transformed != bitmap) {
                    bitmap.recycle();
                    bitmap = transformed;
                }
            }
            // Every image is re-encoded and saved, even when nothing was transformed. Any
            // exception, including from save, lands in the catch and yields null.
            File out = save(outputDir(context), file.getName(), bitmap);
            bitmap.recycle();
            return out;
        } catch (Throwable e) {
            TLog.e(TAG_LOG, "compressImage: " + e);
            return null;
        }
    }

    /**
     * 逐个压缩，失败的图片不在结果中
     */
    public static List<File> compressImageList(Context context, List<String> paths) {
        // Never returns null. Null paths and failed images are skipped, and the survivors keep
        // their input order.
        List<File> files = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                File file = path == null ? null : compressImage(context, new File(path));
                if (file != null) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * onSuccess 得到压缩后的 File
     */
    public static void compressImageAsync(final Context context, final String path, final Callback callback) {
        // Each call starts its own thread, with no queue or cancellation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = path == null ? null : compressImage(context, new File(path));
                deliver(callback, file);
            }
        }).start();
    }

    /**
     * onSuccess 得到 List&lt;File&gt;；一张都没有压缩成功时 onFailure
     */
    public static void compressImageListAsync(final Context context, final List<String> paths, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> files = compressImageList(context, paths);
                // An empty list is turned into null so that deliver reports onFailure.
                deliver(callback, files.isEmpty() ? null : files);
            }
        }).start();
    }

    /**
     * 图片的拍摄方向（EXIF），0、90、180 或 270
     */
    public static int getDegree(String path) {
        // Missing or unreadable EXIF data and the flipped or transposed orientations all give 0.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 在子线程把图片旋转 degree 度并另存，onSuccess 得到新文件的路径（String）
     */
    public static void rotateBitmapInSubThread(final File file, final int degree, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    // The file is decoded at full size without sampling. A decode or save failure
                    // makes the result null, which is reported as onFailure.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        File out = save(new File(BaseAppConstants.getTempCachePath()), file.getName(), rotated);
                        result = out == null ? null : out.getAbsolutePath();
                    }
                } catch (Throwable e) {
                    TLog.e(TAG_LOG, "rotateBitmap: " + e);
                }
                deliver(callback, result);
            }
        }).start();
    }

    private static void deliver(final Callback callback, final Object result) {
        // A null callback drops the result. Otherwise the result is posted to the main looper,
        // where non-null means success.
        if (callback == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    private static File outputDir(Context context) {
        File dir = new File(BaseAppConstants.getTempCachePath());
        // Tries the temp cache path and creates it if needed. If creation fails and a context is
        // given, the app cache directory is used; with a null context, the uncreated path is
        // returned.
        if (!dir.isDirectory() && !dir.mkdirs() && context != null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /**
     * 以 JPEG 保存为 "原文件名_序号.jpg"，序号避免同名覆盖
     */
    private static File save(File dir, String sourceName, Bitmap bitmap) throws Exception {
        int dot = sourceName.lastIndexOf('.');
        // The extension is stripped only when the dot is past the first character, so ".hidden"
        // keeps its whole name.
        String base = dot > 0 ? sourceName.substring(0, dot) : sourceName;
        // The suffix concatenates the current millis with the next sequence number: "photo.png" at
        // millis 12345 with sequence 7 becomes "photo_123457.jpg".
        File out = new File(dir, base + "_" + System.currentTimeMillis() + sSequence.incrementAndGet() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            // Returns null when encoding fails; the stream is closed in either case.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                return null;
            }
        } finally {
            stream.close();
        }
        return out;
    }
}
