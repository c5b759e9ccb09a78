/*
 * Whether personal information is visible to parents, carried as an int state.
 */
package com.lorbera.user.model;

/**
 * 个人信息对家长是否可见
 */
public class UserWhiteModel {
    private int state; // 1可见

    public int getState() {
        return state;
    }
}
