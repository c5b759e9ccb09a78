/*
 * Draws an inline image centered on the middle of the text line instead of sitting on its
 * baseline.
 */
package com.lorbera.repository.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {
    public CenterAlignImageSpan(Drawable b) {
        super(b);
    }

    public CenterAlignImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        android.graphics.Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text middle is y plus the mean of ascent (negative) and descent, and half the
        // drawable's bottom bound is subtracted. E.g. y=100, ascent=-40, descent=10, bottom=30
        // gives 85-15=70.
        int transY = ((y + fm.descent + y + fm.ascent) / 2) - b.getBounds().bottom / 2;
        // restore undoes the translation, so later drawing on the same canvas is not shifted.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
