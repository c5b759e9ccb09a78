/*
 * A duty rotation rule: id and name come from the server, while checkd changes only locally
 * through setCheckd.
 */
package com.lorbera.schoollife.model;

/**
 * 值日轮换规则
 */
public class TurnModel {
    private int id;
    private String turn; // 规则名称
    private boolean checkd; // 本地选中状态

    public int getId() {
        return id;
    }

    public String getTurn() {
        return turn;
    }

    public boolean isCheckd() {
        return checkd;
    }

    public void setCheckd(boolean checkd) {
        this.checkd = checkd;
    }
}
