/*
 * Draws a rounded white outline that fills the view's bounds and leaves the inside transparent,
 * with radius and stroke sized from the screen density.
 */
package com.lorbera.micro.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 时间轴上一段保留片段的框：圆角白色描边，内部透明，点击选中该片段
 */
public class VideoClipItemView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRadius;

    public VideoClipItemView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 6 * density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the box is inset by half its width. At density 2 the
        // 4 px stroke is inset 2 px on each side, keeping the line from being clipped at the edge.
        float half = mPaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }
}
