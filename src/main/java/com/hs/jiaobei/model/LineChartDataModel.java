/*
 * Describes one line of a chart: a map of values keyed by x-axis label, a colour, and two display
 * flags.
 */
package com.hs.jiaobei.model;

import java.util.Map;

public class LineChartDataModel {
    private Map<String, Float> data; //和 x轴相关的

    private Integer lineColor; //折线颜色

    /**
     * Both flags start as true, so a new model shows text and dots unless a setter turns them off.
     */
    private boolean showText = true;  //是否显示文字
    //是否显示小圆点
    private boolean showCircle = true;

    public Map<String, Float> getData() {
        return data;
    }

    /**
     * Stores the given map reference as it is, so later edits to that map change this model's data
     * too.
     */
    public void setData(Map<String, Float> data) {
        this.data = data;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public void setLineColor(Integer lineColor) {
        this.lineColor = lineColor;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public boolean isShowCircle() {
        return showCircle;
    }

    public void setShowCircle(boolean showCircle) {
        this.showCircle = showCircle;
    }
}
