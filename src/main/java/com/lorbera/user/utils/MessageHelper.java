package com.lorbera.user.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.model.MessageCountUnread;

import de.greenrobot.event.EventBus;

/**
 * 未读数管理：left 为通知（type 0）未读数，right 为消息未读数。
 * 未读数变化后发送事件105，首页、我的、消息页据此刷新角标。
 */
public class MessageHelper {

    private static int leftMessageUnreadCount;
    private static int rightMessageUnreadCount;

    public static void setLeftMessageUnreadCount(int count) {
        leftMessageUnreadCount = Math.max(0, count);
    }

    public static void setRightMessageUnreadCount(int count) {
        rightMessageUnreadCount = Math.max(0, count);
    }

    public static int getLeftMessageUnreadCount() {
        return leftMessageUnreadCount;
    }

    public static int getRightMessageUnreadCount() {
        return rightMessageUnreadCount;
    }

    public static void addLeftMessageUnreadCount(int num) {
        setLeftMessageUnreadCount(leftMessageUnreadCount + num);
    }

    public static void addRightMessageUnreadCount(int num) {
        setRightMessageUnreadCount(rightMessageUnreadCount + num);
    }

    /**
     * 打开消息页时默认的标签：只有消息有未读时打开消息标签(1)，否则通知标签(0)
     */
    public static int getMsgTabIndex() {
        return leftMessageUnreadCount <= 0 && rightMessageUnreadCount > 0 ? 1 : 0;
    }

    /**
     * 显示未读总数；fromServer 为 true 时先从服务器取未读数，取到后显示并发送事件105
     */
    public static void updateUnreadMessge(Context context, final TextView textView, boolean fromServer) {
        showUnreadCount(textView, leftMessageUnreadCount + rightMessageUnreadCount);
        if (!fromServer) {
            return;
        }
        ApiMessage.getUnreadCount(context, new ApiBase.ResponseMoldel<MessageCountUnread>() {
            @Override
            public void onSuccess(MessageCountUnread data) {
                setLeftMessageUnreadCount(data.getLeftCount());
                setRightMessageUnreadCount(data.getRightCount());
                showUnreadCount(textView, leftMessageUnreadCount + rightMessageUnreadCount);
                EventBus.getDefault().post(new EventCenter<>(105));
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 收到推送：通知(type 0)计入left，其他消息类型计入right；无法识别的类型(-1)不计
     */
    public static void updateUnreadMessgeForReceivedPush(Context context, int noticeType) {
        if (noticeType < 0) {
            return;
        }
        if (noticeType == 0) {
            addLeftMessageUnreadCount(1);
        } else {
            addRightMessageUnreadCount(1);
        }
        EventBus.getDefault().post(new EventCenter<>(105));
    }

    /**
     * 通知服务器某条通知/消息已读，结果不处理
     */
    public static void setMessageReaded(String messageId, int type) {
        ApiMessage.setMessageReaded(messageId, type, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 角标：0 隐藏，超过99显示"99+"
     */
    public static void showUnreadCount(TextView textView, int count) {
        if (textView == null) {
            return;
        }
        if (count > 0) {
            textView.setText(count > 99 ? "99+" : String.valueOf(count));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
