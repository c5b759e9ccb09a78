/*
 * One coin transaction. price holds the coin amount as a String, state is an int code, and there
 * are no setters.
 */
package com.lorbera.user.model;

/**
 * K币流水
 */
public class KmoneyModel {
    private int state; // 2扣除
    private String price; // 数量
    private String productType; // 名称
    private String time;

    public int getState() {
        return state;
    }

    public String getPrice() {
        return price;
    }

    public String getProductType() {
        return productType;
    }

    public String getTime() {
        return time;
    }
}
