/*
 * Records which duty group serves on one date of the current week; both fields are read-only.
 */
package com.lorbera.schoollife.model;

/**
 * 本周某天的值日安排
 */
public class WeekCleanModel {
    private String date; // yyyy-MM-dd
    private int sort; // 值日小组序号，0表示无

    public String getDate() {
        return date;
    }

    public int getSort() {
        return sort;
    }
}
