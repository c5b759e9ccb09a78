/*
 * Bitmap helpers for face images: sampled loading from a file with EXIF correction, rotation,
 * cropping, and cutting a face box around the detected eye midpoint. getBitmap relies on
 * calculateInSampleSize and rotate; cropFace copies the source, rotates the copy and passes it to
 * cropBitmap. rotate recycles its input whenever it returns a new bitmap, and cropBitmap always
 * recycles its input, so callers must carry on with the returned bitmap only.
 */
package com.lorbera.user.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorbera.user.model.FaceResult;

import java.io.IOException;

public class FaceDetectImageUtil {

    /**
     * Doubles the sample size while both half-dimensions divided by it still exceed the request.
     * For 4000x3000 with 1000x1000 requested, the halves are 2000x1500; at 1 both exceed, so it
     * becomes 2, where 1500/2=750 fails and 2 is returned. An image already within the request
     * keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static final String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Reads the DATA column from the first row returned for the URI.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 旋转图片
     */
    public static final Bitmap rotate(Bitmap bitmap, float degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotates about the bitmap centre; createBitmap sizes the result to the rotated
            // bounds.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // createBitmap may return the same object; the input is recycled only when a new one
            // was made.
            if (bitmap != bmp) {
                bitmap.recycle();
                bitmap = bmp;
            }
        }
        return bitmap;
    }

    /**
     * 从文件中获取bitmap，按需采样以避免图片过大
     */
    public static Bitmap getBitmap(String fileName, final int reqWidth,
                                   final int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass decodes only the dimensions, so the sample size can be chosen without loading
        // any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = FaceDetectImageUtil.calculateInSampleSize(options,
                reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // Second pass loads the sampled pixels in RGB_565, at two bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = BitmapFactory.decodeFile(fileName, options);
        if (bmp != null) {
            try {
                ExifInterface exifInterface = new ExifInterface(fileName);
                int orient = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are applied; any other orientation value leaves
                // the bitmap as decoded.
                switch (orient) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bmp = rotate(bmp, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bmp = rotate(bmp, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bmp = rotate(bmp, 270);
                        break;
                }
            } catch (IOException e) {
                // If the EXIF data cannot be read, the decoded bitmap is returned unrotated.
                e.printStackTrace();
            }
        }
        return bmp;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;
        // The new bitmap is exactly the rectangle's size. Drawing the source shifted by the
        // rectangle's top-left corner moves that corner to the origin, and any part of the
        // rectangle outside the source stays empty.
        Bitmap ret = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(ret);
        canvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
        bitmap.recycle();
        return ret;
    }

    public static Bitmap cropFace(FaceResult faceResult, Bitmap srcBitmap, int rotate) {
        float eyeDistance = faceResult.eyesDistance();
        PointF point = new PointF();
        faceResult.getMidPoint(point);
        // Box around the eye midpoint, scaled by eye distance: with distance 100 at (300,400) it
        // spans x 180 to 420 and y 345 to 585, a 240x240 square reaching further below the eyes
        // than above.
        Rect srcRect = new Rect((int) (point.x - 1.2f * eyeDistance), (int) (point.y - 0.55f * eyeDistance),
                (int) (point.x + 1.2f * eyeDistance), (int) (point.y + 1.85f * eyeDistance));
        Bitmap.Config config = Bitmap.Config.RGB_565;
        // copy needs a real config; a bitmap that reports none falls back to RGB_565.
        if (srcBitmap.getConfig() != null) {
            config = srcBitmap.getConfig();
        }
        // Working on a copy keeps srcBitmap intact, since rotate and cropBitmap recycle what they
        // receive.
        Bitmap bitmap = srcBitmap.copy(config, true);
        switch (rotate) {
            case 90:
                bitmap = FaceDetectImageUtil.rotate(bitmap, 90);
                break;
            case 180:
                bitmap = FaceDetectImageUtil.rotate(bitmap, 180);
                break;
            case 270:
                bitmap = FaceDetectImageUtil.rotate(bitmap, 270);
                break;
        }

        return cropBitmap(bitmap, srcRect);
    }
}
