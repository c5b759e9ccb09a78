/*
 * One balance transaction row with name, amount, order number and time as strings. state is the
 * only numeric field, and there are no setters.
 */
package com.lorbera.user.model;

/**
 * 余额流水
 */
public class BalanceModel {
    private String productType; // 名称
    private int state; // 2提现
    private String price; // 金额
    private String orderNumber;
    private String time;

    public String getProductType() {
        return productType;
    }

    public int getState() {
        return state;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getTime() {
        return time;
    }
}
