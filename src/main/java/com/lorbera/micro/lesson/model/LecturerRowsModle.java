/*
 * Wraps the lecturer's lessons in a rows list, with no total count.
 */
package com.lorbera.micro.lesson.model;

import java.util.List;

/**
 * 讲师的课程列表
 */
public class LecturerRowsModle {
    private List<LessonModel> rows;

    public List<LessonModel> getRows() {
        return rows;
    }
}
