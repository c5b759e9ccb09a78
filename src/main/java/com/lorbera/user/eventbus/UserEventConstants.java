package com.lorbera.user.eventbus;

/**
 * @describe 用户模块事件码
 */
public class UserEventConstants {
    /**
     * 用户登录成功
     */
    public static final int EVENTCODE_LOGIN_SUCCESS = 100;
    /**
     * 用户注册成功
     */
    public static final int EVENTCODE_REGISTER_SUCCESS = 101;
    /**
     * 用户信息变化
     */
    public static final int EVENTCODE_USER_INFO_UPDATE = 102;
    /**
     * 用户退出
     */
    public static final int EVENTCODE_LOGOUT_SUCCESS = 103;
    /**
     * 发消息发送成功
     */
    public static final int EVENTCODE_MESSAGE_PUBLISH_SUCCESS = 104;
    /**
     * 消息未读数变化
     */
    public static final int EVENTCODE_MESSAGE_UNREAD_COUNT_CHANGED = 105;
    /**
     * 事务消息
     */
    public static final int EVENTCODE_MESSAGE_SHIWU = 106;

    /**
     * 刷新剩余消息
     */
    public static final int EVENTCODE_MESSAGE_UPDATE_LEFT_MESSAGE = 107;
    /**
     * 发布动态成功
     */
    public static final int EVENTCODE_DYNAMIC_PUBLISH_SUCCESS = 108;

    /**
     * 发布职责成功
     */
    public static final int EVENTCODE_DUTY_PUBLISH_SUCCESS = 109;
    /**
     * 发布提问成功
     */
    public static final int EVENTCODE_PUBLISH_QUESTION = 110;
}
