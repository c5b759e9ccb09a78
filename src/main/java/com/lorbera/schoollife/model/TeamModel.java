/*
 * A duty group with a numeric id, a name and its member list. It has no setters, so it stays as
 * parsed.
 */
package com.lorbera.schoollife.model;

import java.util.List;

/**
 * 值日小组
 */
public class TeamModel {
    private int id;
    private String teamName;
    private List<TeamStudentModel> studentList;

    public int getId() {
        return id;
    }

    public String getTeamName() {
        return teamName;
    }

    public List<TeamStudentModel> getStudentList() {
        return studentList;
    }
}
