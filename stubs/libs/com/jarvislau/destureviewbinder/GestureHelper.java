// Stand-in for the gesture view binder: pinch on the container zooms the target view (1x..4x), one finger pans it
// while zoomed (kept inside the container); resetScale puts it back.
package com.jarvislau.destureviewbinder;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class GestureHelper {

    private static final float MAX_SCALE = 4f;

    private final Activity mActivity;
    private final FrameLayout mContainer;
    private final View mTargetView;
    private float mScale = 1f;
    private float mLastX, mLastY;

    public GestureHelper(Activity activity, FrameLayout container, View targetView) {
        mActivity = activity;
        mContainer = container;
        mTargetView = targetView;
    }

    public void initGestureViewBinder() {
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(mActivity,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                        mTargetView.setScaleX(mScale);
                        mTargetView.setScaleY(mScale);
                        moveBy(0, 0);
                        return true;
                    }
                });
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastX = event.getX();
                        mLastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                            moveBy(event.getX() - mLastX, event.getY() - mLastY);
                        }
                        mLastX = event.getX();
                        mLastY = event.getY();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // 剩下的手指继续拖动，从它的位置算起
                        int index = event.getActionIndex() == 0 ? 1 : 0;
                        mLastX = event.getX(index);
                        mLastY = event.getY(index);
                        break;
                }
                return true;
            }
        });
    }

    public void resetScale() {
        mScale = 1f;
        mTargetView.setScaleX(1f);
        mTargetView.setScaleY(1f);
        mTargetView.setTranslationX(0);
        mTargetView.setTranslationY(0);
    }

    /** 平移目标，放大后的画面边缘不离开容器 */
    private void moveBy(float dx, float dy) {
        float maxX = mTargetView.getWidth() * (mScale - 1) / 2;
        float maxY = mTargetView.getHeight() * (mScale - 1) / 2;
        mTargetView.setTranslationX(Math.max(-maxX, Math.min(maxX, mTargetView.getTranslationX() + dx)));
        mTargetView.setTranslationY(Math.max(-maxY, Math.min(maxY, mTargetView.getTranslationY() + dy)));
    }
}
