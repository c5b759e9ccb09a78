/*
 * Dims the screen, shows a guide layout on top, and cuts see-through holes over chosen target
 * views. Callers add the layout with addLayoutRes and the targets with addHighLight. draw fills
 * the dim colour, lets the children paint, then erases each target shape with a CLEAR paint on a
 * software layer. setStep removes all targets and children and stores a step number that the
 * caller can read back.
 */
package com.lorbera.user.ui.widget;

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

public class GuideView extends FrameLayout {

    /**
     * Paint with CLEAR transfer mode: anything it draws becomes fully transparent in this view's
     * layer, which is how the holes are cut.
     */
    private Paint mPaint;

    public static final int ROUND_RECTANGLE = 1;//绘制圆角矩形
    public static final int CIRCLE = 2;//绘制圆形

    /**
     * Targets in the order they were added; draw cuts one hole per entry, and a duplicate just
     * cuts the same hole again.
     */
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
        //关闭硬件加速，使用软件图层
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // ViewGroups skip their own drawing by default; without this the draw override below would
        // not be reached.
        setWillNotDraw(false);
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        list.clear();
        removeAllViews();
        invalidate();
        this.step = step;
    }

    /**
     * 添加引导页布局文件
     */
    public void addLayoutRes(int layoutId) {
        addView(LayoutInflater.from(getContext()).inflate(layoutId, null));
    }

    /**
     * 添加要聚焦的view
     */
    public void addHighLight(HighLightBean bean) {
        list.add(bean);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Dim first, children second, holes last, so the CLEAR shapes also erase any part of the
        // guide layout that lies over a target.
        canvas.drawColor(0xb2000000);
        super.draw(canvas);
        for (int j = 0; j < list.size(); j++) {
            drawHighLight(list.get(j), canvas);
        }
    }

    private void drawHighLight(HighLightBean bean, Canvas canvas) {
        RectF rectF = getViewRectF(bean.view);
        if (bean.mode == ROUND_RECTANGLE) {
            // Corner radius is 100 px on both axes; a mode other than ROUND_RECTANGLE or CIRCLE
            // draws nothing for that entry.
            canvas.drawRoundRect(rectF, 100, 100, mPaint);
        } else if (bean.mode == CIRCLE) {
            // Radius is half the larger side, so a 200x80 target gets a circle of radius 100
            // around its centre.
            canvas.drawCircle(rectF.centerX(), rectF.centerY(),
                    Math.max(rectF.width(), rectF.height()) / 2, mPaint);
        }
    }

    private RectF getViewRectF(View view) {
        Rect rect = new Rect();
        RectF rectF = new RectF();
        // Bounds are in root-view coordinates, so a hole lands on its target only while this
        // view's origin matches the window's.
        view.getGlobalVisibleRect(rect);
        rectF.top = rect.top;
        rectF.bottom = rect.bottom;
        rectF.left = rect.left;
        rectF.right = rect.right;
        return rectF;
    }

    private int getStatusBarByResId(Context context) {
        int heightResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (heightResId > 0) {
            try {
                return context.getResources().getDimensionPixelSize(heightResId);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 封装一个聚焦view的bean类
     */
    public static class HighLightBean {

        private int mode;//聚焦的类型
        private View view;

        public HighLightBean(int mode, View view) {
            this.mode = mode;
            this.view = view;
        }
    }

}
