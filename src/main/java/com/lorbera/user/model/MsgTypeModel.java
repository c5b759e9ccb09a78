/*
 * Describes one message-notification category (type number, icon, count and display name) and maps
 * a type number to a display name. getMessageTypeName first searches the type list cached in
 * UserPreferences and returns the server-supplied name of the first entry with that type. Only
 * when the list is null or empty, or has no match, does it fall back to fixed labels in a switch.
 */
package com.lorbera.user.model;

import com.lorbera.framework.model.BaseModel;
import com.lorbera.user.UserPreferences;

import java.util.List;

/**
 * @describe 消息通知的类型model
 */
public class MsgTypeModel extends BaseModel {

    /**
     * 通知
     */
    public static final int MESSAGE_TYPE_NOTICE = 0;
    /**
     * 平台消息推送
     */
    public static final int MESSAGE_TYPE_RIGHT_SYSTEM = 9999;
    /**
     * 作业
     */
    public static final int MESSAGE_TYPE_RIGHT_ZUOYE = 1;
    /**
     * 成绩
     */
    public static final int MESSAGE_TYPE_RIGHT_CHENGJI = 2;
    /**
     * 调课
     */
    public static final int MESSAGE_TYPE_RIGHT_TIAOKE = 3;
    /**
     * 事务
     */
    public static final int MESSAGE_TYPE_RIGHT_SHIWU = 4;
    /**
     * 请假
     */
    public static final int MESSAGE_TYPE_RIGHT_QINGJIA = 5;
    /**
     * 考勤
     */
    public static final int MESSAGE_TYPE_RIGHT_KAOQIN = 6;
    /**
     * 其他
     */
    public static final int MESSAGE_TYPE_RIGHT_QITA = 7;
    /**
     * 事务抄送
     */
    public static final int MESSAGE_TYPE_RIGHT_SHIWU_CHAOSONG = 8;
    /**
     * 资讯
     */
    public static final int MESSAGE_TYPE_RIGHT_NEWS = 9;
    /**
     * 点赞
     */
    public static final int MESSAGE_TYPE_RIGHT_PRAISE = 11;
    /**
     * 评论
     */
    public static final int MESSAGE_TYPE_RIGHT_COMMENT = 12;
    /**
     * 收藏
     */
    public static final int MESSAGE_TYPE_RIGHT_COLLECTED = 13;
    /**
     * 微课
     */
    public static final int MESSAGE_TYPE_RIGHT_MICRO_LESSON = 14;

    private String icon;
    /**
     * Holds a type number that getMessageTypeName compares with the MESSAGE_TYPE_* values.
     */
    private Integer type;
    private Integer count;
    private String typeName;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Lookup order is the cached list first, then the switch. If the cached list holds an entry
     * for type 1 with its own name, that name wins and duplicates after it are ignored. With no
     * cached list, 1 yields "作业" and an unlisted number such as 11 yields "其他".
     */
    public static String getMessageTypeName(int messageType) {
        String typeName;
        List<MsgTypeModel> msgTypeModels = UserPreferences.getMsgTypeList();
        if (null != msgTypeModels && msgTypeModels.size() > 0) {
            for (MsgTypeModel item : msgTypeModels) {
                // getType() returns an Integer that is unboxed for this comparison, so every
                // cached entry needs a non-null type or a NullPointerException is thrown.
                if (item.getType() == messageType) {
                    return item.getTypeName();
                }
            }
        }
        // Codes 0, 8, 11, 12 and 13 have no case here and fall to the default "其他", the same label
        // case 7 gives. Code 14 maps to "课堂再现".
        switch (messageType) {
            case MsgTypeModel.MESSAGE_TYPE_RIGHT_SYSTEM:
                typeName = "平台消息";
                break;
            case MsgTypeModel.MESSAGE_TYPE_RIGHT_ZUOYE:
                typeName = "作业";
                break;
            case MsgTypeModel.MESSAGE_TYPE_RIGHT_CHENGJI:
                typeName = "成绩";
                break;
            case MsgTypeModel.MESSAGE_TYPE_RIGHT_TIAOKE:
                typeName = "调课";
                break;
            case MsgTypeModel.MESSAGE_TYPE_RIGHT_QINGJIA:
                typeName = "请假";
                break;
            case MsgTypeModel.MESSAGE_TYPE_RIGHT_KAOQIN:
                typeName = "考勤";
                break;
            case MsgTypeModel.MESSAGE_TYPE_RIGHT_SHIWU:
                typeName = "事务";
                break;
            case MsgTypeModel.MESSAGE_TYPE_RIGHT_QITA:
                typeName = "其他";
                break;
            case MsgTypeModel.MESSAGE_TYPE_RIGHT_MICRO_LESSON:
                typeName = "课堂再现";
                break;
            case MsgTypeModel.MESSAGE_TYPE_RIGHT_NEWS:
                typeName = "资讯";
                break;
            default:
                typeName = "其他";
        }
        return typeName;
    }
}
