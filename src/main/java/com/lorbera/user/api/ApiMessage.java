/*
 * Calls the teacher message service: message types, paged user messages and system notices, their
 * details, read marking, sending to classes or grades, unread and forward counts, the leader grade
 * list, and deletion. Every method fills a parameter map, wraps it with
 * RequestEntityBuilder2.build and posts it under HOST_SERVER plus /teacher/message through
 * ApiBase2. Most calls pass a Context to ApiBase2.post. The two read-marking calls use the
 * overload without a Context, so they can be made from code that has none. Optional fields differ
 * per call: the notice list leaves out empty filters, and the send calls replace null attachments
 * with empty strings.
 */
package com.lorbera.user.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.GradeModel;
import com.lorbera.user.model.MessageCountUnread;
import com.lorbera.user.model.MsgTypeResultModel;
import com.lorbera.user.model.NoticeAndMsgModel;
import com.lorbera.user.model.NoticeAndMsgResultModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiMessage {

    private static String getMessageUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/message";
    }

    //======================= 消息 =====================================
    //获取消息类型
    public static void getMessageTypeList(Context context,
                                     ApiBase.ResponseMoldel<MsgTypeResultModel> callback) {

        // Empty body; the message types come back wrapped in a MsgTypeResultModel.
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/getMessageType/shape1", request, callback);
    }

    //获取消息列表
    public static void getMessageList241(Context context,
                                      int type,
                                      int page,
                                      int count,
                                      ApiBase.ResponseMoldel<NoticeAndMsgResultModel> callback) {

        Map<String, Object> params = new HashMap<>();
        // The type selects the message category; page and count are sent unchanged, e.g. page 2
        // and count 20 go out as page=2 and count=20 with no offset worked out here.
        params.put("type", type);

        params.put("page", page);
        params.put("count", count);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/userMessagePageList", request, callback);
    }

    //获取通知列表
    public static void getNoticeList241(Context context,
                                       int type,
                                       String mySend,
                                       String title,
                                       int page,
                                       int count,
                                       ApiBase.ResponseMoldel<NoticeAndMsgResultModel> callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("type", type);

        // Empty or null filters are left out rather than sent blank, e.g. mySend null and title ""
        // give a body with only type, page and count plus whatever the builder adds.
        if (!TextUtils.isEmpty(mySend))
            params.put("mySend", mySend);

        if (!TextUtils.isEmpty(title))
            params.put("title", title);

        params.put("page", page);
        params.put("count", count);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/systemMessagePageList", request, callback);
    }

    //系统通知详情
    public static void getNoticeDetail(Context context,
                                       String messageId,
                                       ApiBase.ResponseMoldel<NoticeAndMsgModel> callback) {

        Map<String, Object> params = new HashMap<>();
        // Same body as getMessageDetail; only the systemMessage path differs, so the id should
        // come from the notice list.
        params.put("messageId", messageId);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/systemMessage/detail", request, callback);
    }

    //消息详情
    public static void getMessageDetail(Context context,
                                       String messageId,
                                       ApiBase.ResponseMoldel<NoticeAndMsgModel> callback) {

        Map<String, Object> params = new HashMap<>();
        // Uses the userMessage detail path, so the id should come from getMessageList241 results.
        params.put("messageId", messageId);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/userMessage/detail", request, callback);
    }

    //已读某条
    public static void setMessageReaded(String messageId,
                                     int type,
                                     ApiBase.ResponseMoldel<Object> callback) {

        // No Context is passed: this posts through the ApiBase2.post overload that takes only URL,
        // body and callback.
        Map<String, Object> params = new HashMap<>();
        params.put("messageId", messageId);
        // type is sent alongside the id, in the same way as deleteMessage.
        params.put("type", type);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(getMessageUrl() + "/appMessage/read", request, callback);
    }

    //全部已读
    public static void setAllReaded(int type,
                                    ApiBase.ResponseMoldel<Object> callback) {

        Map<String, Object> params = new HashMap<>();
        // Only the type is sent; readAll gets no ids, and like setMessageReaded it is posted
        // without a Context.
        params.put("type", type);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(getMessageUrl() + "/readAll", request, callback);
    }

    //老师发消息某个班级
    public static void teacherSaveSystemMessage(Context context,
                                      String title,
                                      String content,
                                      String img,
                                      String files,
                                      String classArray,
                                      ApiBase.ResponseMoldel<Object> callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);
        // Null img or files become empty strings, so both keys are always present; title, content
        // and classArray are sent as given, nulls included.
        params.put("img", img == null ? "" : img);
        params.put("files", files == null ? "" : files);
        params.put("classArray", classArray);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/teacherSaveSystemMessage", request, callback);
    }

    //领导发消息某个年级
    public static void leaderSaveSystemMessage(Context context,
                                                String title,
                                                String content,
                                                String img,
                                                String files,
                                                String gradeArray,
                                                String sides,
                                                ApiBase.ResponseMoldel<Object> callback) {

        Map<String, Object> params = new HashMap<>();
        // Unlike teacherSaveSystemMessage, the title is also defaulted to an empty string here;
        // content, gradeArray and sides pass through unchanged.
        params.put("title", title == null ? "" : title);
        params.put("content", content);
        params.put("img", img == null ? "" : img);
        params.put("files", files == null ? "" : files);
        params.put("gradeArray", gradeArray);
        params.put("sides", sides);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/leaderSaveSystemMessage", request, callback);
    }

    //获取未读消息及通知数
    public static void getUnreadCount(Context context,
                                  ApiBase.ResponseMoldel<MessageCountUnread> callback) {

        // Empty body; getTransCount returns the same MessageCountUnread model from a different
        // path.
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/getUnreadCount", request, callback);
    }

    //领导者发布通知年级列表
    public static void getLeaderGradeList(Context context,
                                      ApiBase.ResponseMoldel<List<GradeModel>> callback) {

        // Empty body; the grades come back as a list of GradeModel.
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/getLeaderGradeList", request, callback);
    }

    //删除通知或消息
    public static void deleteMessage(Context context,
                                      String messageId,
                                      int type,
                                      ApiBase.ResponseMoldel<Object> callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("messageId", messageId);
        // The type goes with the messageId, as in setMessageReaded, but this call passes a
        // Context.
        params.put("type", type);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/deleteMessage", request, callback);
    }

    //点击转发未读消息统计
    public static void getTransCount(Context context,
                                     ApiBase.ResponseMoldel<MessageCountUnread> callback) {

        // Empty body, counted by the server for the forward action.
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getMessageUrl() + "/getTransCount", request, callback);
    }


}
