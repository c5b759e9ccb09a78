/*
 * Overlays a translucent dark layer and cuts transparent holes over chosen views, with inflated
 * guide layouts drawn in between. draw fills the dimming colour, draws the children, then erases a
 * rounded rectangle or circle over each highlighted view's bounds with a CLEAR paint. setStep
 * wipes the highlights and children, so a new step starts empty before layouts and highlights are
 * added again.
 */
package com.hs.jiaobei.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class GuideView extends FrameLayout{

    public static final int ROUND_RECTANGLE = 1;
    public static final int CIRCLE = 2;


    private Paint mPaint;
    private ArrayList<HighLightBean> list;
    private int step;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        list = new ArrayList<>();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A software layer gives the view its own buffer, so CLEAR erases to transparency instead
        // of to black.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Without this, a FrameLayout skips its own draw, and neither the dimming nor the holes
        // would appear.
        setWillNotDraw(false);
    }

    public int getStep(){
        return step;
    }

    public void setStep(int step){
        list.clear();
        removeAllViews();
        invalidate();
        this.step = step;
    }

    public void addLayoutRes(int layoutRes){
        // Inflating with a null root drops the layout root's own layout params; addView then
        // applies FrameLayout's defaults.
        View v = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        addView(v);
    }

    public void addHighLight(HighLightBean bean){
        list.add(bean);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Filled before super.draw so the children appear on top of the dimming, and the holes are
        // cut through both.
        canvas.drawColor(0xb2000000);
        super.draw(canvas);
        for (int i = 0; i < list.size(); i++){
            drawHighLight(list.get(i), canvas);
        }


    }


    private void drawHighLight(HighLightBean bean, Canvas canvas) {
        RectF rectF = getViewRectF(bean.view);
        if (bean.mode == ROUND_RECTANGLE){
            canvas.drawRoundRect(rectF, 4, 4, mPaint);
        } else if (bean.mode == CIRCLE){
            // The radius is half the longer side, so an 80 by 40 view gets a circle 80 across.
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), Math.max(rectF.width(), rectF.height()) / 2, mPaint);
        }
    }


    private RectF getViewRectF(View view){
        Rect rect = new Rect();
        RectF rectF = new RectF();
        // These coordinates are relative to the window's root view and are used directly on this
        // view's canvas.
        view.getGlobalVisibleRect(rect);
        rectF.top = rect.top;
        rectF.bottom = rect.bottom;
        rectF.left = rect.left;
        rectF.right = rect.right;

        return rectF;

    }

    /**
     * Returns the platform status bar height in pixels, or 0 when the resource is missing or the
     * lookup throws.
     */
    private int getStatusBarByResId(Context context){
        int heightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (heightId > 0){
            try {
                int h = context.getResources().getDimensionPixelSize(heightId);
                return h;
            }catch (Exception e){

            }
        }
        return 0;
    }


    /**
     * Pairs a shape mode with the view to expose; a mode other than the two constants draws no
     * hole.
     */
    public static class HighLightBean{

        private int mode;
        private View view;

        public HighLightBean(int mode, View view){
            this.mode = mode;
            this.view = view;
        }


    }

}
