/*
 * One row of the duty table, built in app code rather than parsed; week, date and group are plain
 * display strings filled through the setters.
 */
package com.lorbera.schoollife.model;

/**
 * 值日表的一行（本地组装）
 */
public class DutyModel {
    private String week;
    private String date;
    private String group;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
