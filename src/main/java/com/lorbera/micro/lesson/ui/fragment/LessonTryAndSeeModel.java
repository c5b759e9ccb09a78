package com.lorbera.micro.lesson.ui.fragment;

/**
 * 系统课程的试看状态
 */
public class LessonTryAndSeeModel {
}
