/*
 * Wallet balance, with both amounts carried as read-only strings.
 */
package com.lorbera.user.model;

/**
 * 钱包余额
 */
public class AllBalanceModel {
    private String money; // 余额（元）
    private String yiBi; // K币数

    public String getMoney() {
        return money;
    }

    public String getYiBi() {
        return yiBi;
    }
}
