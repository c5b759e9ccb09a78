/*
 * Holds six distinct int event codes, 100 through 600 in steps of 100; the first three carry the
 * same doc text, so only their names and values tell them apart.
 */
package com.lorbera.micro.lesson.eventbus;

public class MicorLessonEventConstants {

    /**
     * 首页事件码
     */
    public static final int EVENTCODE_MICRO_LESSON_TASK = 100;
    /**
     * 首页事件码
     */
    public static final int EVENTCODE_MICRO_LESSON_ONLINE_CHANGED = 200;
    /**
     * 首页事件码
     */
    public static final int EVENTCODE_MICRO_LESSON_TERM = 300;
    /**
     * 专辑课程预览刷新
     */
    public static final int EVENTCODE_MICRO_LESSON_UPTASK = 400;
    /**
     * 历史的专辑课程预览刷新
     */
    public static final int EVENTCODE_MICRO_LESSON_ISHISTORY = 500;
    /**
     * 我的专辑预览添加广播
     */
    public static final int EVENTCODE_MICRO_LESSON_ADDLESSON = 600;
}
