/*
 * Read-only order record whose code, buyer, purchase type and time are all strings.
 */
package com.lorbera.micro.lesson.model;

/**
 * 课程订单
 */
public class LessonOrderModel {
    private String orderCode;
    private String studentName; // 购买人
    /**
     * No values are defined for this in the class, so it is kept as raw text.
     */
    private String buyType;
    private String buyTime;

    public String getOrderCode() {
        return orderCode;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getBuyType() {
        return buyType;
    }

    public String getBuyTime() {
        return buyTime;
    }
}
