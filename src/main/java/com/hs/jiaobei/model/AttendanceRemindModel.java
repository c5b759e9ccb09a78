/*
 * Plain data holder for one reminder rule: the weekday, how many minutes early to remind, and the
 * check-in times, each with a getter and setter.
 */
package com.hs.jiaobei.model;

/**
 * 考勤打卡提醒：按星期几在设定时间之前若干分钟提醒（以Gson存储在偏好设置中）
 */
public class AttendanceRemindModel {
    private Integer week; // 星期：0~6 对应周一到周日
    private Integer min; // 提前提醒的分钟数
    private String[] times; // 打卡时间 "H:mm"

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public String[] getTimes() {
        return times;
    }

    public void setTimes(String[] times) {
        this.times = times;
    }
}
