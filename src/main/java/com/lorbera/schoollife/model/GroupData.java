/*
 * A sign-up statistics group built locally; money is kept as a String, so no numeric formatting or
 * rounding happens here.
 */
package com.lorbera.schoollife.model;

/**
 * 报名统计的分组（本地组装）
 */
public class GroupData {
    private String title;
    private String money;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
