/*
 * Draws a circular progress ring. A full circle in the background colour is stroked first, then an
 * arc in the progress colour starts at the top and sweeps in proportion to currentProgress over
 * totalProgress. XML attributes can override the stroke width and both colours, but only before
 * the paints are built. setProgress jumps straight to a value. setProgressWithAnim counts up from
 * zero on a background Timer and asks for a redraw on each tick.
 */
package com.hs.jiaobei.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hs.jiaobei.R;
import com.lorbera.framework.utils.TLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 画圆
 */
public class CircleProgressView extends View {
    private String TAG = "CircleProgressView";

    private int bgColor = 0xFFE5E5E5;
    private int progressColor = 0xFFFF0000;

    private float totalProgress = 100f;
    private float currentProgress = 0;
    private float targetProgress = 0;

    private Paint bgPaint;
    private Paint progressPaint;

    private float strokeWidth = 6;

    private Timer animTimer;

    public CircleProgressView(Context context) {
        super(context);
        initVariable();
    }


    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initVariable, because the paints copy strokeWidth and the colours when
        // they are created; in the other order the defaults would stay.
        initAttrs(context, attrs);
        initVariable();
    }


    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressView, 0, 0);
        strokeWidth = typeArray.getDimension(2, 6);
        bgColor = typeArray.getColor(0, 0xFFE5E5E5);
        progressColor = typeArray.getColor(1, 0xFFFF0000);
        typeArray.recycle();
    }


    private void initVariable() {

        bgPaint = new Paint();
        //设置颜色
        bgPaint.setColor(bgColor);

        //设置抗锯齿
        bgPaint.setAntiAlias(true);

        //设置画笔样式
        bgPaint.setStyle(Paint.Style.STROKE);

        //设置线宽
        bgPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true); //设置抗锯齿
        progressPaint.setColor(progressColor);  //设置颜色
        progressPaint.setStyle(Paint.Style.STROKE);  //设置画笔样式
        progressPaint.setStrokeWidth(strokeWidth);  //设置线宽

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the width is read, so the ring is centred and sized as if the view were square.
        int size = this.getWidth();

        TLog.i(TAG, "onDraw ... " + size);

        // The radius is reduced by half the stroke on each side, so the stroke's outer edge
        // touches the view edge: with size 100 and stroke 6 the radius is 47 and the stroke
        // reaches 50.
        canvas.drawCircle(size / 2, size / 2, (size - strokeWidth) / 2, bgPaint);

        // Inset by half the stroke so the arc lies exactly on the background circle.
        RectF oval1 = new RectF(strokeWidth / 2, strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2);  //用于定义的圆弧的形状和大小的界限

        // 270 degrees is the top of the circle, and the sweep runs clockwise: progress 25 of 100
        // gives a 90 degree sweep.
        canvas.drawArc(oval1, 270, currentProgress / totalProgress * 360, false, progressPaint);

    }


    public void setProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        // postInvalidate can be called off the UI thread, unlike invalidate.
        postInvalidate();

    }


    public void setProgressWithAnim(float progress) {
        // Stops any earlier animation so two tasks never increment currentProgress at once.
        if (animTimer != null) {
            animTimer.cancel();
        }

        this.currentProgress = 0;
        this.targetProgress = progress;

        if (targetProgress == 0) {
            this.postInvalidate();
            return;
        }


        final Timer timer = new Timer();
        animTimer = timer;


        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Advances one unit about every 15 ms, so a target of 60 takes about 900 ms. A
                // fractional target such as 2.5 goes 1, 2, 3, and the 3 is clamped back to 2.5.
                currentProgress++;
                if (currentProgress >= targetProgress) {
                    currentProgress = targetProgress;
                    // Cancels the timer captured for this run, not animTimer, which a later call
                    // may already have replaced.
                    timer.cancel();
                }
                CircleProgressView.this.postInvalidate();
            }
        }, 0, 15);

    }


}
