/*
 * Holds one student who can be placed in a duty group; ifCheck is the only field with a setter, so
 * selection is changed locally through setIfCheck.
 */
package com.lorbera.schoollife.model;

/**
 * 可选入值日小组的学生
 */
public class AvailableStudentModel {
    private String id;
    private String name;
    private String image; // 头像
    private int ifCheck; // 1已选

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getIfCheck() {
        return ifCheck;
    }

    public void setIfCheck(int ifCheck) {
        this.ifCheck = ifCheck;
    }
}
