/*
 * Builds a 48 dp title bar entirely in code inside a FrameLayout: a back button at the left, a
 * centered title, a right-hand text or icon, and a divider along the bottom. Children are stacked
 * by gravity rather than placed in a row, so the title spans the full width and uses padding equal
 * to the button size to stay clear of both sides. The setters change the text, visibility and
 * listeners of these fixed children; the back button finishes its Activity unless a listener has
 * been supplied.
 */
package com.lorbera.framework.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用标题栏：返回按钮、标题、右侧文字/图标、底部分割线。子控件全部在代码中创建，布局里只需放
 * {@code <com.lorbera.framework.ui.widgets.TitleBarView android:id="@+id/titleBarView" />}。
 * 右侧文字默认可见但为空，调用方可直接 getRightTextView() 设置。
 */
public class TitleBarView extends FrameLayout {

    public ImageView mBtnBack;
    public View mDivingLine;
    private TextView mTxtTitle;
    private TextView mRightText;
    private ImageView mRightIcon;
    /**
     * When null, the back button falls back to finishing the Activity.
     */
    private OnClickListener mOnBackListener;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
        // Shared by the bar and the square side buttons; 48 dp at density 3 is 144 px.
        int h = dp(48);

        mBtnBack = new ImageView(context);
        mBtnBack.setScaleType(ImageView.ScaleType.CENTER);
        // Arrow is 10 dp in size with a 2 dp stroke; BackArrowDrawable derives the drawn shape
        // from these.
        mBtnBack.setImageDrawable(new BackArrowDrawable(dp(10), dp(2)));
        addView(mBtnBack, new LayoutParams(h, h, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackListener != null) {
                    mOnBackListener.onClick(v);
                } else if (getContext() instanceof Activity) {
                    // 默认返回：关闭所在界面
                    ((Activity) getContext()).finish();
                }
            }
        });

        mTxtTitle = new TextView(context);
        mTxtTitle.setTextColor(0xFF333333);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTxtTitle.setSingleLine(true);
        // Padding of one button width on both sides keeps the text clear of the back button and
        // the right slot, and being symmetric it does not shift the centering.
        mTxtTitle.setPadding(h, 0, h, 0);
        mTxtTitle.setGravity(Gravity.CENTER);
        addView(mTxtTitle, new LayoutParams(LayoutParams.MATCH_PARENT, h, Gravity.CENTER));

        mRightText = new TextView(context);
        mRightText.setTextColor(0xFF333333);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightText.setGravity(Gravity.CENTER);
        mRightText.setPadding(dp(12), 0, dp(12), 0);
        // Visible but empty at first; it shares the right slot with the icon.
        addView(mRightText, new LayoutParams(LayoutParams.WRAP_CONTENT, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        mRightIcon = new ImageView(context);
        mRightIcon.setScaleType(ImageView.ScaleType.CENTER);
        // Hidden until setRightIcon is called.
        mRightIcon.setVisibility(GONE);
        addView(mRightIcon, new LayoutParams(h, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        mDivingLine = new View(context);
        mDivingLine.setBackgroundColor(0xFFE5E5E5);
        // Height is 1 raw pixel, not dp, so the line is one pixel thick on every density.
        addView(mDivingLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
        setMinimumHeight(h);
    }

    private int dp(float v) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 truncates to 28.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(CharSequence title) {
        mTxtTitle.setText(title);
    }

    public TextView getTxtTitle() {
        return mTxtTitle;
    }

    public TextView getRightTextView() {
        return mRightText;
    }

    public void setRightText(String text, OnClickListener listener) {
        mRightText.setText(text);
        // Makes the text visible but leaves the icon's visibility as it was.
        mRightText.setVisibility(VISIBLE);
        mRightText.setOnClickListener(listener);
    }

    /**
     * @param colorRes 颜色资源id，如 R.color.white
     */
    public void setRightText(String text, int colorRes, OnClickListener listener) {
        // The color is set first, then the two-argument overload sets text, visibility and
        // listener.
        mRightText.setTextColor(getResources().getColor(colorRes));
        setRightText(text, listener);
    }

    public void setRightIcon(int drawableRes, OnClickListener listener) {
        // Hides the text so the icon alone holds the right slot.
        mRightText.setVisibility(GONE);
        mRightIcon.setImageResource(drawableRes);
        mRightIcon.setVisibility(VISIBLE);
        mRightIcon.setOnClickListener(listener);
    }

    /**
     * 替换默认的返回动作（默认 finish 所在的 Activity）
     */
    public void setOnBackListener(OnClickListener listener) {
        mOnBackListener = listener;
    }

    public void setBackImageView(int drawableRes) {
        mBtnBack.setImageResource(drawableRes);
    }

    public void setBackVisibility(int visibility) {
        mBtnBack.setVisibility(visibility);
    }

    public void setDivingLineVisibility(int visibility) {
        mDivingLine.setVisibility(visibility);
    }

    /**
     * 默认返回箭头 "<"，代码绘制，不依赖图片资源
     */
    private static class BackArrowDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSize;

        BackArrowDrawable(int size, int stroke) {
            mSize = size;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(0xFF333333);
        }

        @Override
        public void draw(Canvas canvas) {
            // The arrow is half as wide as it is tall: with size 10 dp, half is 5 dp, so it spans
            // 5 dp across and 10 dp down around the bounds' center, pointing left.
            float cx = getBounds().exactCenterX(), cy = getBounds().exactCenterY(), half = mSize / 2f;
            Path p = new Path();
            p.moveTo(cx + half / 2, cy - half);
            p.lineTo(cx - half / 2, cy);
            p.lineTo(cx + half / 2, cy + half);
            canvas.drawPath(p, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            // The intrinsic box is twice the size, leaving margin around the arrow; the
            // ImageView's CENTER scale type draws it at this size.
            return mSize * 2;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize * 2;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because only the stroke is painted and the rest of the bounds stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
