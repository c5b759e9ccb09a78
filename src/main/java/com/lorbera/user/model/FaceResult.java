/*
 * A detected face. getMidPoint copies the eye midpoint into the caller's PointF instead of
 * exposing the internal point.
 */
package com.lorbera.user.model;

import android.graphics.PointF;

/**
 * 检测到的一张人脸：两眼中点及两眼间距
 */
public class FaceResult {
    private final PointF midEye = new PointF(); // 两眼中点

    private float eyeDist; // 两眼间距

    public float eyesDistance() {
        return eyeDist;
    }

    public void getMidPoint(PointF pt) {
        pt.set(midEye.x, midEye.y);
    }
}
