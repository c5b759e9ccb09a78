/*
 * Turns x labels and y values into line models for LineChartView and computes the list of y-axis
 * ticks that both draw methods pass to setValue. Each draw method pairs xData with the y series by
 * index in a map. It then collects every y value that must fit on the chart and hands that list to
 * getYScale. drawLine also adds the values of the scope lines, while drawLineHasAverage adds the
 * average series as a second line model.
 */
package com.hs.jiaobei.utils;

import com.hs.jiaobei.model.LineChartDataModel;
import com.hs.jiaobei.model.LineChartScopeModel;
import com.hs.jiaobei.ui.widgets.LineChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineChartUtil {
    private String TAG = LineChartUtil.class.getSimpleName();

    /**
     * 绘制折现图
     *
     * @param xData x轴信息
     * @param yData Y轴信息。 value
     * @param scale 比例
     */
    public static void drawLine(LineChartView lineChartView, List<String> xData, List<Float> yData, List<LineChartScopeModel> lines, int color,
                                int screenAndLineColor, float scale, boolean isShowShowChart) {
        Map<String, Float> map = new HashMap<>();
        // Values are paired by index, so yData needs at least xData.size() entries or get throws.
        // A repeated x label keeps only its last value.
        for (int i = 0; i < xData.size(); i++) {
            map.put(xData.get(i), yData.get(i));
        }
        LineChartDataModel model = new LineChartDataModel();
        model.setLineColor(color);
        model.setData(map);
        List<LineChartDataModel> lineChartDataModels = new ArrayList<>();
        lineChartDataModels.add(model);

        ArrayList<Float> scaleYs = new ArrayList<>();
        scaleYs.addAll(yData);
        // The scope line values are included so that the axis range also covers reference lines
        // lying outside the data.
        for (LineChartScopeModel line : lines) {
            scaleYs.add(line.getyLineValue());
        }
        lineChartView.setValue(xData, getYScale(scaleYs, scale), lineChartDataModels, lines, screenAndLineColor, isShowShowChart);
    }

    /**
     * 绘制带平均曲线的折现图
     *
     * @param xData                x轴信息
     * @param yData                Y轴信息。 value
     * @param averageY             平均曲线的Y轴数据。 value
     * @param scale                比例
     */
    public static void drawLineHasAverage(LineChartView lineChartView, List<String> xData, List<Float> yData, List<Float> averageY,
                                          int color, int screenAndAverageColor, float scale, boolean isShowShowChart) {
        Map<String, Float> map = new HashMap<>();
        for (int i = 0; i < xData.size(); i++) {
            map.put(xData.get(i), yData.get(i));
        }
        LineChartDataModel model = new LineChartDataModel();
        model.setLineColor(color);
        model.setData(map);

        Map<String, Float> mapAverage = new HashMap<>();
        // averageY must have at least as many entries as xData.
        for (int i = 0; i < xData.size(); i++) {
            mapAverage.put(xData.get(i), averageY.get(i));
        }
        LineChartDataModel average = new LineChartDataModel();
        average.setLineColor(screenAndAverageColor);
        average.setData(mapAverage);
        average.setShowText(false);
        // Circles are drawn on the average line only when it has one point or none.
        average.setShowCircle(averageY.size() <= 1);

        List<LineChartDataModel> lineChartDataModels = new ArrayList<>();
        // The average model goes into the list before the main line.
        lineChartDataModels.add(average);
        lineChartDataModels.add(model);

        ArrayList<Float> scaleYs = new ArrayList<>();
        scaleYs.addAll(yData);
        scaleYs.addAll(averageY);
        lineChartView.setValue(xData, getYScale(scaleYs, scale), lineChartDataModels, isShowShowChart);
    }

    /**
     * 计算Y轴刻度.范围
     *
     * @param scale     比例
     */
    private static List<Float> getYScale(List<Float> yDatas, float scale) {
        // This throws NoSuchElementException for an empty list and fails if any element is null.
        float yMax = Collections.max(yDatas);
        float yMin = Collections.min(yDatas);

        /**
         * 为了让值处于中间，图表的数据间隔需要整数的跨度
         */
        // 需要整的数值
        float yMaxZhengNum;
        float yMinZhengNum;

        // For example, with scale 0.5, yMax 36.7 and yMin 36.2, the top becomes 37 + 0.5 = 37.5
        // and the bottom becomes 36. With scale 10, yMax 87 and yMin 42, the top becomes 9 * 10 +
        // 10 = 100 and the bottom becomes 4 * 10 = 40.
        if (scale <= 1) {
            // 取整数
            yMaxZhengNum = Math.round(yMax) + scale;
            yMinZhengNum = Math.round(yMin);
        } else {
            // 10的倍数
            yMaxZhengNum = Math.round(yMax / 10) * 10 + scale;
            yMinZhengNum = Math.round(yMin / 10) * 10;
        }

        List<Float> scaleY = new ArrayList<>();
        // The ticks start one step below the rounded minimum and go up to the padded maximum, so
        // the first example gives 35.5, 36, 36.5, 37 and 37.5, and the second gives 30 to 100 in
        // steps of 10. scale must be greater than zero, or i never passes the end value.
        for (float i = yMinZhengNum - scale; i <= yMaxZhengNum; i = i + scale) {
            scaleY.add(i);
        }

        return scaleY;
    }

}
