/*
 * A school stage with its id, name and the classes it contains, all read-only.
 */
package com.lorbera.user.model.directors;

import java.util.List;

/**
 * 学段及其班级
 */
public class StageModel {
    private String id;
    private String name;
    private List<DirectorsClazzModel> clazzList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<DirectorsClazzModel> getClazzList() {
        return clazzList;
    }
}
