/*
 * Holds the search criteria response, one list per filter kind, plus string codes that name
 * special cases among those filters. The fields are plain lists with getters and setters and no
 * other logic, so each stays null until its setter is called. The getters return the stored list
 * itself, so a caller that changes a returned list changes the model's list.
 */
package com.lorbera.repository.model;

import com.lorbera.framework.model.DicModel;

import java.util.List;

/**
 * 获取资源查找条件 请求结果的数据类
 */

public class RepositoryConditionModel {


    /**
     * These codes are public static and not final, so any class can reassign them and every reader
     * then sees the new value; the Elective code is a subject code under the senior high stage.
     */
    public static String STAGE_HIGH = "HIGH";//高中学段code
    //高中 选修科目code
    public static String SENIOR_HIGH_SCHOOL_ELECTIVE_SUBJECTS_CODE = "Elective";

    public static String SUBJECT_CHINESE_CODE = "Chinese";//语文科目（语文适用课键）code

    /**
     * typeList holds DicModel items while stageList uses RepositoryStageModel and the other lists
     * use RepositoryDicModel, so the lists cannot all be handled as one element type.
     */
    private List<DicModel> typeList;//资源分类列表
    private List<RepositoryStageModel> stageList;//学段列表
    private List<RepositoryDicModel> subjectList;//科目列表
    private List<RepositoryDicModel> versionList;//教材版本列表
    private List<RepositoryDicModel> viewList;//展示范围列表
    private List<RepositoryDicModel> chineseBookList;//语文教材

    public List<DicModel> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<DicModel> typeList) {
        this.typeList = typeList;
    }

    public List<RepositoryStageModel> getStageList() {
        return stageList;
    }

    public void setStageList(List<RepositoryStageModel> stageList) {
        this.stageList = stageList;
    }

    public List<RepositoryDicModel> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<RepositoryDicModel> subjectList) {
        this.subjectList = subjectList;
    }

    public List<RepositoryDicModel> getVersionList() {
        return versionList;
    }

    public void setVersionList(List<RepositoryDicModel> versionList) {
        this.versionList = versionList;
    }

    public List<RepositoryDicModel> getViewList() {
        return viewList;
    }

    public void setViewList(List<RepositoryDicModel> viewList) {
        this.viewList = viewList;
    }

    public List<RepositoryDicModel> getChineseBookList() {
        return chineseBookList;
    }

    public void setChineseBookList(List<RepositoryDicModel> chineseBookList) {
        this.chineseBookList = chineseBookList;
    }
}
