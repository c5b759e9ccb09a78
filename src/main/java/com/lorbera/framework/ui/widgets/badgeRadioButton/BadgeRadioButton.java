/*
 * Draws an unread badge over a RadioButton after its normal drawing, centered at the top
 * drawable's right edge; the count lives in mBadgeNumber and setBadgeNumber triggers a redraw.
 */
package com.lorbera.framework.ui.widgets.badgeRadioButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 带未读角标的底部导航按钮：角标画在顶部图标的右上角。
 * setBadgeNumber(-1) 隐藏角标，0 显示小红点，大于 99 显示 "99+"。
 */
public class BadgeRadioButton extends RadioButton {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBadgeNumber = -1;

    public BadgeRadioButton(Context context) {
        this(context, null);
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(0xFFFF3B30);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Uses scaledDensity so the badge text follows the user's font scale.
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBadgeNumber(int number) {
        mBadgeNumber = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeNumber < 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        Drawable top = getCompoundDrawables()[1];
        // Center x is the button center plus half the top icon's width, which is the icon's right
        // edge; without a top icon it is 12 dp right of center.
        float cx = getWidth() / 2f + (top != null ? top.getBounds().width() / 2f : 12 * density);
        float cy = getPaddingTop() + 4 * density;
        if (mBadgeNumber == 0) {
            canvas.drawCircle(cx, cy, 4 * density, mBgPaint);
            return;
        }
        String text = mBadgeNumber > 99 ? "99+" : String.valueOf(mBadgeNumber);
        float r = 8 * density;
        // Half width never falls below the 8 dp radius, so one digit gives a circle and longer
        // text widens the pill by 4 dp on each side.
        float half = Math.max(r, mTextPaint.measureText(text) / 2 + 4 * density);
        canvas.drawRoundRect(cx - half, cy - r, cx + half, cy + r, r, r, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifts the baseline by half of ascent plus descent so the text is vertically centered on
        // cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
