/*
 * The teacher count for one stage, with an int count and the stage's display name.
 */
package com.lorbera.user.model.directors;

/**
 * 某学段的教师人数
 */
public class TeacherDetailModel {
    private int count;
    private String stageName;

    public int getCount() {
        return count;
    }

    public String getStageName() {
        return stageName;
    }
}
