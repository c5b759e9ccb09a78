/*
 * Holds one paged response about orders: three String order counters, paging ints, a list of
 * LessonOrderModel rows, and a second group of nullable Integer statistics plus a buy-rate string.
 * Every member is a plain field with a getter and setter. Nothing is computed or cross-checked, so
 * count, page and total stay whatever was set.
 */
package com.lorbera.micro.lesson.model;

import java.util.List;

public class MyOrderModel {
    private String chapterOrderNumber;
    private String comboOrderNumber;
    private String orderNumber;


    /**
     * Primitive ints default to 0 when a deserializer or caller never sets them, so 0 cannot be
     * told apart from an absent value.
     */
    private int count;
    private int page;
    private int total;

    /**
     * May be null until setDatas is called. getDatas returns the same list object, so changes a
     * caller makes through it show up in this model.
     */
    private List<LessonOrderModel> datas; //课程订单

    public String getChapterOrderNumber() {
        return chapterOrderNumber;
    }

    public void setChapterOrderNumber(String chapterOrderNumber) {
        this.chapterOrderNumber = chapterOrderNumber;
    }

    public String getComboOrderNumber() {
        return comboOrderNumber;
    }

    public void setComboOrderNumber(String comboOrderNumber) {
        this.comboOrderNumber = comboOrderNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public List<LessonOrderModel> getDatas() {
        return datas;
    }

    public void setDatas(List<LessonOrderModel> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * These are boxed Integers, so they stay null when unset; assigning one to an int unboxes it
     * and throws NullPointerException on null.
     */
    private Integer orderTotal; //课程数量
    private Integer monthOrderNumber; //月订单
    private Integer termOrderNumber; //学期订单
    /**
     * buyRate is text rather than a number, so any arithmetic on it needs parsing first.
     */
    private String buyRate; //购买率

    private Integer studentNumber;//精彩课程对应有的学生数目
    private Integer buyNumber; //购买人数

    public Integer getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(Integer orderTotal) {
        this.orderTotal = orderTotal;
    }

    public Integer getMonthOrderNumber() {
        return monthOrderNumber;
    }

    public void setMonthOrderNumber(Integer monthOrderNumber) {
        this.monthOrderNumber = monthOrderNumber;
    }

    public Integer getTermOrderNumber() {
        return termOrderNumber;
    }

    public void setTermOrderNumber(Integer termOrderNumber) {
        this.termOrderNumber = termOrderNumber;
    }

    public String getBuyRate() {
        return buyRate;
    }

    public void setBuyRate(String buyRate) {
        this.buyRate = buyRate;
    }

    public Integer getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(Integer studentNumber) {
        this.studentNumber = studentNumber;
    }

    public Integer getBuyNumber() {
        return buyNumber;
    }

    public void setBuyNumber(Integer buyNumber) {
        this.buyNumber = buyNumber;
    }
}
