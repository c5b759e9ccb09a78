/*
 * Read-only answer saying whether a growth record can be added now, with a message to show and the
 * current record's id and time.
 */
package com.hs.jiaobei.model;

/**
 * 成长档案当前记录状态
 */
public class GrowthStatusModel {
    private int recordStatus; // 1~5，4表示可以新增
    private String judgeInfo; // 提示信息
    private String recordId;
    /**
     * A boxed Long, so it can be null when the value is absent.
     */
    private Long recordTime;

    public int getRecordStatus() {
        return recordStatus;
    }

    public String getJudgeInfo() {
        return judgeInfo;
    }

    public String getRecordId() {
        return recordId;
    }

    public Long getRecordTime() {
        return recordTime;
    }
}
