/*
 * One page of lessons plus the total number across all pages.
 */
package com.lorbera.micro.lesson.model;

import java.util.List;

/**
 * 课程分页结果
 */
public class LessonResultModel {
    private List<LessonModel> datas;
    /**
     * Compare the number of rows loaded with total to tell whether more pages remain.
     */
    private int total;

    public List<LessonModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
