/*
 * The overall teacher count plus per-stage counts. totalNum is stored as sent, not summed from
 * stageList.
 */
package com.lorbera.user.model.directors;

import java.util.List;

/**
 * 教师统计
 */
public class TeacherTotalModel {
    private int totalNum;
    private List<TeacherDetailModel> stageList;

    public int getTotalNum() {
        return totalNum;
    }

    public List<TeacherDetailModel> getStageList() {
        return stageList;
    }
}
