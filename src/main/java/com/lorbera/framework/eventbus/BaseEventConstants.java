/*
 * Integer event codes carried by EventCenter through EventBus. FrameworkLibManager posts
 * EVENTCODE_SERVER_POWER_DOWN, for example. Every code is negative and must stay distinct, since a
 * repeated value would make two events indistinguishable.
 */
package com.lorbera.framework.eventbus;

/**
 * event事件定义
 */
public class BaseEventConstants {
    /**
     * 服务器停机
     */
    public static final int EVENTCODE_SERVER_POWER_DOWN = -3;
    /**
     * 推送信息
     */
    public static final int EVENTCODE_RECEIVE_NOTICE_FROM_PUSH = -1001;
    /**
     * 发送动作
     */
    public static final int EVENTCODE_H5_SEND_ACTION = -1000;
    /**
     * Codes from -117 to -122 are declared out of order, so check all of them before picking a new
     * one.
     */
    public static final int EVENTCODE_TAG_DETAIL_BACK = -118;
    /**
     * Signals a return from the school life screen.
     */
    public static final int EVENTCODE_SCHOOL_LIFE_BACK = -117;
    /**
     * 在收藏界面中， 新闻详情点赞数返回更新
     */
    public static final int EVENTCODE_NEWS_PRAISE_NUM_CHANGED_IN_COLLECTED = -120;
    /**
     * Home-screen counterpart of EVENTCODE_NEWS_PRAISE_NUM_CHANGED_IN_COLLECTED.
     */
    public static final int EVENTCODE_NEWS_PRAISE_NUM_CHANGED_IN_HOME = -121;
    /**
     * Signals a return from question detail.
     */
    public static final int EVENTCODE_QUESTION_DETAIL_BACK = -122;
    /**
     * 新闻详情返回
     */
    public static final int EVENTCODE_NEWS_DETAIL_BACK = -119;
    /**
     * closeallactivity.
     */
    public static final int EVENTCODE_CLOSE_ALL_ACTIVITY = -1;
    /**
     * backtomain
     */
    public static final int EVENTCODE_BACK_TO_MAIN = -2;
    /**
     * 跳转到PickerSelect
     */
    public static final int EVENTCODE_MAIN_SELECT_PICKER = -111;
    /**
     * PickerSelect 返回结果
     */
    public static final int EVENTCODE_MAIN_SELECT_PICKER_SUCCESS = -112;
}
