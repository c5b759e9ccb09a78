package com.lorbera.repository.model;

import java.util.List;

/**
 * 学段及其年级
 */
public class RepositoryStageModel {
    private String code; // 学段code，高中为"HIGH"
    private String name;
    private List<RepositoryDicModel> gradeList;
    private boolean selected; // 本地选中状态

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<RepositoryDicModel> getGradeList() {
        return gradeList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
