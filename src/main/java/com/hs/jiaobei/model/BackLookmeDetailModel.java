/*
 * Read-only pair of start and end time strings for one replay range.
 */
package com.hs.jiaobei.model;

/**
 * 回看视频的一个时间段
 */
public class BackLookmeDetailModel {
    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
