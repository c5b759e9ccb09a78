/*
 * Holds three String values used in placing an order (chapterId, keyToken and orderCode), each
 * with a plain getter and setter and no validation; all are null until set.
 */
package com.lorbera.micro.lesson.model;

public class LessonPlaceOrderModel {
    private String chapterId;
    private String keyToken;
    private String orderCode;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getKeyToken() {
        return keyToken;
    }

    public void setKeyToken(String keyToken) {
        this.keyToken = keyToken;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
