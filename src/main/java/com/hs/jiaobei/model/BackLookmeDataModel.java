/*
 * Read-only holder that pairs a date string with that day's list of replay time ranges.
 */
package com.hs.jiaobei.model;

import java.util.List;

/**
 * 某一天的回看视频时间段
 */
public class BackLookmeDataModel {
    private String time; // 日期
    private List<BackLookmeDetailModel> lookingBackDateList;

    public String getTime() {
        return time;
    }

    public List<BackLookmeDetailModel> getLookingBackDateList() {
        return lookingBackDateList;
    }
}
