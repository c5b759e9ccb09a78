package com.lorbera.micro.lesson.model;

/**
 * 课程目录列表中的条目：0单元 1章节 2视频 3简介 4标题 5空
 */
public interface LessonDirItemType {
    int getViewType();
}
