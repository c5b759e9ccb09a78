/*
 * One member of a duty group, with id, name and avatar address, all read-only.
 */
package com.lorbera.schoollife.model;

/**
 * 值日小组成员
 */
public class TeamStudentModel {
    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
