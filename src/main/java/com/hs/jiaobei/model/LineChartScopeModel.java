/*
 * Pairs a y value with a colour, both set at construction and changeable later through setters.
 */
package com.hs.jiaobei.model;

public class LineChartScopeModel {
    private Float yLineValue;

    private Integer lineColor;

    /**
     * This is the only constructor, so both values must be passed. Either may be null because both
     * are boxed.
     */
    public LineChartScopeModel(Float yLineValue, Integer lineColor) {
        this.yLineValue = yLineValue;
        this.lineColor = lineColor;
    }

    public Float getyLineValue() {
        return yLineValue;
    }

    public void setyLineValue(Float yLineValue) {
        this.yLineValue = yLineValue;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public void setLineColor(Integer lineColor) {
        this.lineColor = lineColor;
    }
}
