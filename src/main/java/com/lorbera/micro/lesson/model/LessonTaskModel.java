/*
 * Read-only course option with an int id and a display name.
 */
package com.lorbera.micro.lesson.model;

/**
 * 布置任务时可选的课程（科目）
 */
public class LessonTaskModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
