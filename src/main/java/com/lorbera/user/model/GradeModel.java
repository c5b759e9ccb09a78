/*
 * A grade with its id and display name, both read-only.
 */
package com.lorbera.user.model;

/**
 * 年级
 */
public class GradeModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
