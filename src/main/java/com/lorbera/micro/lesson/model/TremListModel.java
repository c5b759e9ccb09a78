/*
 * Read-only term record with getters only; ifSeleted is an int flag rather than a boolean.
 */
package com.lorbera.micro.lesson.model;

/**
 * 学期
 */
public class TremListModel {
    private int id;
    private String name;
    private int ifSeleted; // 1当前学期

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIfSeleted() {
        return ifSeleted;
    }
}
