/*
 * The reward from an action: the coin count as a String and its description, both read-only.
 */
package com.lorbera.user.model;

/**
 * 完成操作后获得的K币奖励
 */
public class ActionRewardModel {
    private String number; // 获得的K币个数
    private String info; // 奖励说明

    public String getNumber() {
        return number;
    }

    public String getInfo() {
        return info;
    }
}
