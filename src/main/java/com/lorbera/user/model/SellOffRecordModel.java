/*
 * One withdrawal record with amount, bank, card number, state and request time. The card number is
 * kept as a String, so leading zeros and long digit runs stay intact.
 */
package com.lorbera.user.model;

/**
 * 提现记录
 */
public class SellOffRecordModel {
    private String money; // 提现金额
    private String bankOfDeposit; // 开户行
    private String bankCardNumber; // 银行卡号
    private int state; // 0审核中 1已打款 2已驳回
    private String createdOn; // 申请时间

    public String getMoney() {
        return money;
    }

    public String getBankOfDeposit() {
        return bankOfDeposit;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public int getState() {
        return state;
    }

    public String getCreatedOn() {
        return createdOn;
    }
}
