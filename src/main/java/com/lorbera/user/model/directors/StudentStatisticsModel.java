/*
 * Student counts as ints: total, boys, girls, and in and out counts. Absent values parse as 0, and
 * no field here is derived from another.
 */
package com.lorbera.user.model.directors;

/**
 * 学生在校统计
 */
public class StudentStatisticsModel {
    private int totalNum; // 在校人数
    private int boyNum;
    private int girlNum;
    private int inNum; // 入校人数
    private int outNum; // 离校人数

    public int getTotalNum() {
        return totalNum;
    }

    public int getBoyNum() {
        return boyNum;
    }

    public int getGirlNum() {
        return girlNum;
    }

    public int getInNum() {
        return inNum;
    }

    public int getOutNum() {
        return outNum;
    }
}
