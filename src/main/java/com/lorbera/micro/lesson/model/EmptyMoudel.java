/*
 * Placeholder row whose view type 5 tells the directory list to show the empty state.
 */
package com.lorbera.micro.lesson.model;

/**
 * 课程目录为空时的占位条目
 */
public class EmptyMoudel implements LessonDirItemType {
    @Override
    public int getViewType() {
        return 5;
    }
}
