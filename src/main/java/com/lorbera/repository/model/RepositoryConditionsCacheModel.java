package com.lorbera.repository.model;

/**
 * 资源列表页的筛选条件 缓存类
 */
public class RepositoryConditionsCacheModel {

    //筛选条件当前选中的 条件索引
    public int  currentScopeIndex;//展示范围
    /**
     * All indexes start at 0, so a new cache selects each list's first entry.
     */
    public int  currentBookTypeIndex;//当前课本类型的索引
    public int  currentGradeIndex;//当前年级的索引
    public int  currentStageIndex;//当前学段的索引
    public int  currentVersionIndex;//当前教材版本的索引
    public int  currentSubjectIndex;//当前教材科目的索引


}
