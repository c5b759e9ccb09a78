package com.lorbera.user.utils;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * 人脸识别界面的相机参数计算
 */
public class FaceDetectUtil {

    /**
     * 屏幕当前旋转角度（0/90/180/270）
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * 预览画面需要旋转的角度（用于 Camera.setDisplayOrientation），前置摄像头需做镜像补偿
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * 选择宽高比最接近 targetRatio（长边/短边）的预览尺寸；比例相差不大时取短边最接近屏幕短边的
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, float targetRatio) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(display);
        int targetHeight = Math.min(display.x, display.y);
        if (targetRatio < 1) {
            targetRatio = 1 / targetRatio;
        }
        final double ASPECT_TOLERANCE = 0.1;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                if (Math.abs(ratio - targetRatio) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(ratio - targetRatio);
                }
            }
        }
        return optimalSize;
    }
}
