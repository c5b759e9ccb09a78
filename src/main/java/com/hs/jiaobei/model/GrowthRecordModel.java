/*
 * Holds one growth reading as two Float values and a Long time, each with a plain getter and
 * setter and no validation.
 */
package com.hs.jiaobei.model;

public class GrowthRecordModel {
    private Float averageNum; //复数体温或者身高
    private Float argumentValue; //自变量，星手体温或者身高
    /**
     * Kept as a bare Long, and the class fixes no unit or epoch for it, so any conversion is left
     * to the caller.
     */
    private Long recordTime; //纪录时间

    public Float getAverageNum() {
        return averageNum;
    }

    public void setAverageNum(Float averageNum) {
        this.averageNum = averageNum;
    }

    public Float getArgumentValue() {
        return argumentValue;
    }

    public void setArgumentValue(Float argumentValue) {
        this.argumentValue = argumentValue;
    }

    public Long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Long recordTime) {
        this.recordTime = recordTime;
    }
}
