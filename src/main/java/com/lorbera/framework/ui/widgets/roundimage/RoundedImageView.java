/*
 * Clips the drawn image to an oval or a rounded rectangle set by XML attributes; with neither set,
 * it draws like a plain ImageView.
 */
package com.lorbera.framework.ui.widgets.roundimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorbera.framework.R;

/**
 * 圆角/圆形图片。XML 属性：app:riv_corner_radius（圆角半径）、app:riv_oval（true 为圆形/椭圆）
 */
public class RoundedImageView extends ImageView {

    private float mCornerRadius;
    private boolean mOval;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read only here, and no setter changes them later.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
        mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of zero or less without the oval flag skips clipping entirely.
        if (!mOval && mCornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The clip covers the full view bounds, padding included, so a non-square view becomes an
        // ellipse.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        if (mOval) {
            mClipPath.addOval(mRect, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        // Saving and restoring the canvas keeps the clip from affecting anything drawn after the
        // image.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
