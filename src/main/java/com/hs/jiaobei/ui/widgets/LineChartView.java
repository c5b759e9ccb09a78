/*
 * Draws a line chart by hand in onDraw, using the data given to setValue. The drawing order is
 * horizontal grid lines with y labels, x labels along the bottom, dashed reference lines, and then
 * each series as segments, points and value labels. The first and last y scale entries set the
 * vertical range, and every value is mapped linearly between them. The x axis is split into equal
 * slots, one per label, with the points at slot centres. Series data is looked up by x label, and
 * one Paint is reused throughout, so its style, colour and dash effect are reset before each step.
 */
package com.hs.jiaobei.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.hs.jiaobei.model.LineChartDataModel;
import com.hs.jiaobei.model.LineChartScopeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 折线图：x 轴为日期等文字，y 轴刻度由调用方给出（升序）。可画多条折线，以及虚线标出的参考范围；
 * 有参考范围时，超出范围的点用 beyondColor 标出
 */
public class LineChartView extends View {

    private static final int AXIS_COLOR = Color.parseColor("#E5E5E5");
    private static final int TEXT_COLOR = Color.parseColor("#999999");

    /**
     * The lists start empty so onDraw has something to check before setValue is called.
     */
    private List<String> mXData = new ArrayList<>();
    private List<Float> mYScale = new ArrayList<>();
    private List<LineChartDataModel> mLines = new ArrayList<>();
    private List<LineChartScopeModel> mScopes = new ArrayList<>();
    /**
     * Used only when at least one reference value exists; the short setValue passes 0, but then no
     * point counts as beyond.
     */
    private int mBeyondColor;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        // 11 dp text size, converted to pixels with the display density.
        mPaint.setTextSize(11 * mDensity);
    }

    /**
     * 带参考范围的折线图
     *
     * @param xData       x 轴文字，数据按它的顺序取
     * @param yScale      y 轴刻度，升序
     * @param lines       折线，数据以 x 轴文字为键
     * @param scopes      参考线
     * @param beyondColor 超出参考范围的点的颜色
     * @param isShowChart 是否显示图表
     */
    public void setValue(List<String> xData, List<Float> yScale, List<LineChartDataModel> lines,
                         List<LineChartScopeModel> scopes, int beyondColor, boolean isShowChart) {
        mXData = xData;
        mYScale = yScale;
        mLines = lines;
        // A null scope list becomes empty, so the reference-line loop in onDraw needs no null
        // check.
        mScopes = scopes != null ? scopes : new ArrayList<LineChartScopeModel>();
        mBeyondColor = beyondColor;
        // GONE also removes the view from layout, not just from sight.
        setVisibility(isShowChart ? VISIBLE : GONE);
        invalidate();
    }

    public void setValue(List<String> xData, List<Float> yScale, List<LineChartDataModel> lines, boolean isShowChart) {
        // With no scopes, scopeMin in onDraw stays null, so no point is marked as beyond.
        setValue(xData, yScale, lines, null, 0, isShowChart);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At least two y entries are needed to give a range; with fewer, or with no x labels,
        // nothing is drawn.
        if (mXData == null || mXData.isEmpty() || mYScale == null || mYScale.size() < 2) {
            return;
        }
        float textHeight = mPaint.getFontSpacing();
        float labelWidth = 0;
        for (Float y : mYScale) {
            // The widest y label sets the left margin, so the plot starts to the right of the
            // labels.
            labelWidth = Math.max(labelWidth, mPaint.measureText(format(y)));
        }
        // Plot area: left sits past the labels plus 8 dp, right is inset 8 dp, top leaves one text
        // line, and bottom leaves a text line plus 6 dp for the x labels.
        float left = getPaddingLeft() + labelWidth + 8 * mDensity;
        float right = getWidth() - getPaddingRight() - 8 * mDensity;
        float top = getPaddingTop() + textHeight;
        float bottom = getHeight() - getPaddingBottom() - textHeight - 6 * mDensity;
        // Relies on yScale being ascending, so the first entry is the bottom of the range and the
        // last is the top.
        float yMin = mYScale.get(0);
        float yMax = mYScale.get(mYScale.size() - 1);
        // Example: a 300 px wide plot with 3 labels gives stepX 100, and the points sit at left +
        // 50, 150 and 250.
        float stepX = (right - left) / mXData.size();

        // 横向刻度线和 y 轴文字
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mDensity);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (Float y : mYScale) {
            float py = toY(y, yMin, yMax, top, bottom);
            mPaint.setColor(AXIS_COLOR);
            canvas.drawLine(left, py, right, py, mPaint);
            mPaint.setColor(TEXT_COLOR);
            // The baseline is lowered by a third of the font spacing so the right-aligned label
            // sits roughly centred on its grid line, 4 dp left of the plot.
            canvas.drawText(format(y), left - 4 * mDensity, py + textHeight / 3, mPaint);
        }
        // x 轴文字
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mXData.size(); i++) {
            // Drawn at the same slot centres as the points, a third of a text line above the
            // bottom padding.
            canvas.drawText(mXData.get(i), left + stepX * (i + 0.5f), getHeight() - getPaddingBottom() - textHeight / 3, mPaint);
        }

        // 参考线（虚线）
        Float scopeMin = null;
        // Track the smallest and largest non-null reference values; both stay null when there are
        // none, which turns off beyond marking.
        Float scopeMax = null;
        mPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 6 dp with 4 dp gaps.
        mPaint.setPathEffect(new DashPathEffect(new float[]{6 * mDensity, 4 * mDensity}, 0));
        for (LineChartScopeModel scope : mScopes) {
            Float value = scope.getyLineValue();
            if (value == null) {
                continue;
            }
            scopeMin = scopeMin == null ? value : Math.min(scopeMin, value);
            scopeMax = scopeMax == null ? value : Math.max(scopeMax, value);
            // A scope without a colour falls back to the grid colour.
            mPaint.setColor(scope.getLineColor() != null ? scope.getLineColor() : AXIS_COLOR);
            float py = toY(value, yMin, yMax, top, bottom);
            canvas.drawLine(left, py, right, py, mPaint);
        }
        // Clears the dash so the series lines below are solid.
        mPaint.setPathEffect(null);

        // 折线
        for (LineChartDataModel line : mLines) {
            Map<String, Float> data = line.getData();
            if (data == null) {
                continue;
            }
            int lineColor = line.getLineColor() != null ? line.getLineColor() : TEXT_COLOR;
            float lastX = 0;
            float lastY = 0;
            // Tracks the previous drawn point, so a label missing from a series is bridged by
            // joining the points on either side of it.
            boolean hasLast = false;
            // Series lines are 2 dp, thicker than the 1 dp grid.
            mPaint.setStrokeWidth(2 * mDensity);
            for (int i = 0; i < mXData.size(); i++) {
                Float value = data.get(mXData.get(i));
                if (value == null) {
                    continue;
                }
                float px = left + stepX * (i + 0.5f);
                float py = toY(value, yMin, yMax, top, bottom);
                if (hasLast) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(lineColor);
                    canvas.drawLine(lastX, lastY, px, py, mPaint);
                }
                // Beyond means outside the span of all reference values: with lines at 36 and
                // 37.3, 37.5 is beyond and 36.8 is not. With a single line, any other value is
                // beyond.
                boolean beyond = scopeMin != null && (value < scopeMin || value > scopeMax);
                int pointColor = beyond ? mBeyondColor : lineColor;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(pointColor);
                // The point and its value text share the point colour, so an out-of-range value is
                // marked in both.
                if (line.isShowCircle()) {
                    canvas.drawCircle(px, py, 3 * mDensity, mPaint);
                }
                if (line.isShowText()) {
                    // Centred above the point, because the text align is still CENTER from the x
                    // labels.
                    canvas.drawText(format(value), px, py - 6 * mDensity, mPaint);
                }
                lastX = px;
                lastY = py;
                hasLast = true;
            }
        }
    }

    private static float toY(float value, float yMin, float yMax, float top, float bottom) {
        // Linear map where larger values are drawn higher: with yMin 35, yMax 40, top 20 and
        // bottom 220, the value 37.5 gives 220 - 0.5 * 200 = 120. Values outside the scale land
        // outside the plot area.
        return bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
    }

    /**
     * 整数不带小数，其余保留一位
     */
    private static String format(float value) {
        // For example, 36.0 gives "36" and 36.5 gives "36.5"; Locale.US keeps a dot as the decimal
        // separator.
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.1f", value);
    }
}
