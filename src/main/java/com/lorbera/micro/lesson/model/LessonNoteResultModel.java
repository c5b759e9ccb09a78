package com.lorbera.micro.lesson.model;

/**
 * 课程笔记分页结果
 */
public class LessonNoteResultModel {
}
