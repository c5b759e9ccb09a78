/*
 * Turns accelerometer readings into a device rotation angle and passes it to one listener. A
 * single lazily built instance owns the sensor registration, and callers pair start with stop.
 * Events are dropped unless setOpenSensor left the sensor on, system auto-rotate was on at the
 * last start, and a listener is set. The x/y gravity components give an angle in 0..359, or -1
 * when the device lies nearly flat. If there is no sensor service or accelerometer, start and stop
 * do nothing.
 */
package com.lorbera.micro.lesson.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.Settings;

/**
 * 重力感应屏幕旋转：页面可见时（start/stop）监听加速度传感器，把手机的旋转角度（0-359，
 * 平放时为 -1）报告给监听者，由播放页决定是否自动全屏。全应用共用一个实例。
 */
public class ScreenRotateUtils {

    public interface OrientationChangeListener {
        void orientationChange(int orientation);
    }

    /**
     * 最近一次传感器 x 轴的重力值：大于 0 为向左横置（正横屏），小于 0 为反向横屏
     */
    public static float orientationDirection;

    private static ScreenRotateUtils instance;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private OrientationChangeListener mListener;
    private boolean isOpenSensor = true; // 用户手动切换全屏后暂时关闭
    private boolean isSystemRotateOn = true; // 系统“自动旋转”开关

    private SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Skips silently in those cases: nothing is reported, not even -1.
            if (!isOpenSensor || !isSystemRotateOn || mListener == null) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Stored before the flat check, so it updates even while the device lies flat.
            orientationDirection = x;
            int orientation = -1;
            // 手机接近平放时方向无意义
            if ((x * x + y * y) * 4 >= z * z) {
                // Upright portrait (x=0, y=9.8) gives 90-90=0; x=9.8, y=0 gives 90-180=-90, which
                // the loops below fold to 270.
                orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(y, -x)));
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            mListener.orientationChange(orientation);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private ScreenRotateUtils(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    public static ScreenRotateUtils getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so no caller's activity is held; contexts passed on
            // later calls are ignored.
            instance = new ScreenRotateUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void setOrientationChangeListener(OrientationChangeListener listener) {
        mListener = listener;
    }

    public void setOpenSensor(boolean openSensor) {
        isOpenSensor = openSensor;
    }

    /**
     * 开始监听（页面 onResume 调用）；系统关闭了自动旋转时不报告方向
     */
    public void start(Activity activity) {
        isSystemRotateOn = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        if (mSensor != null) {
            mSensorManager.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * 停止监听（页面 onPause 调用）
     */
    public void stop() {
        if (mSensor != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }
}
