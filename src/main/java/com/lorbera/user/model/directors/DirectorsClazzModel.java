/*
 * A class under the director role, with id, name and grade id, all read-only strings.
 */
package com.lorbera.user.model.directors;

/**
 * 董事长角色下的班级
 */
public class DirectorsClazzModel {
    private String id;
    private String name;
    private String grade_id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGrade_id() {
        return grade_id;
    }
}
