package com.lorbera.micro.lesson.model;

/**
 * 我的课程分页结果
 */
public class MyLessonModel {
}
