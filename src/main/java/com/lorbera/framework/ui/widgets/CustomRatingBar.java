/*
 * Draws five stars on a canvas and shows a fractional rating by drawing a clipped filled copy of
 * each star over an unfilled one. setStar clamps the value to 0–5 and redraws; onMeasure sizes the
 * view for five 14dp stars with 4dp gaps plus padding; onDraw rebuilds the shared star path for
 * each position. When the view is clickable, a touch or drag sets a whole-star rating.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分条，代码绘制，支持半星（按比例填充）。可点击时点击/拖动设置星数。
 */
public class CustomRatingBar extends View {

    private static final int STAR_COUNT = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private float mStar;
    private int mStarSize;
    private int mSpacing;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = (int) (14 * density);
        mSpacing = (int) (4 * density);
    }

    public void setStar(float star) {
        mStar = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getPaddingLeft() + getPaddingRight() + mStarSize * STAR_COUNT + mSpacing * (STAR_COUNT - 1);
        int h = getPaddingTop() + getPaddingBottom() + mStarSize;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stars shrink to the available height when the view is shorter than one star, but they
        // keep their full-size spacing.
        int size = Math.min(mStarSize, getHeight() - getPaddingTop() - getPaddingBottom());
        float r = size / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + i * (mStarSize + mSpacing) + r;
            float cy = getPaddingTop() + r;
            buildStar(cx, cy, r);
            mPaint.setColor(0xFFDDDDDD);
            canvas.drawPath(mStarPath, mPaint);
            // Portion of star i to fill: a rating of 3.5 gives 1 for stars 0–2, 0.5 for star 3
            // (left half clipped) and 0 for star 4.
            float fill = Math.max(0, Math.min(1, mStar - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(cx - r, cy - r, cx - r + size * fill, cy + r);
                mPaint.setColor(0xFFFFB400);
                canvas.drawPath(mStarPath, mPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float r) {
        mStarPath.reset();
        for (int k = 0; k < 10; k++) {
            // Ten points 36° apart, starting at the top (−90°) and alternating between outer
            // radius r and inner radius 0.45r, trace the five-pointed outline.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float radius = k % 2 == 0 ? r : r * 0.45f;
            float x = (float) (cx + radius * Math.cos(angle));
            float y = (float) (cy + radius * Math.sin(angle));
            if (k == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX() - getPaddingLeft();
            // Rounds up to the touched star: at density 2 a star slot is 28+8=36px, so x=40 gives
            // ceil(1.11)=2, and x at or left of the padding gives 0 after clamping.
            setStar((float) Math.ceil(x / (mStarSize + mSpacing)));
        }
        // Returning true keeps the gesture, so MOVE events keep arriving while dragging.
        return true;
    }
}
