/*
 * Receives push SDK broadcasts and branches on the intent action. Most actions are only logged. A
 * received notification refreshes unread counts, and an opened notification sends the user to a
 * detail screen. Both of those paths read the JSON string stored under the cn.jpush.android.EXTRA
 * bundle key: getNoticeType pulls out only its type, while getPushInfo builds a PushInfoModel that
 * handleClickEvent switches on. Screens are started from a broadcast context, so every start
 * carries FLAG_ACTIVITY_NEW_TASK, and any exception thrown while handling an action is printed
 * rather than rethrown.
 */
package com.hs.jiaobei.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.jiaobei.model.PushInfoModel;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.utils.BannerClickUtil;
import com.hs.jiaobei.utils.MessageActionUtil;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.utils.AppUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.message.MessageCommonDetailActivity;
import com.lorbera.user.ui.activity.message.NoticeDetailActivity;
import com.lorbera.user.utils.MessageHelper;
import com.lorbera.user.utils.RoleUtil;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送接收器
 */
public class MyJpushReceiver extends BroadcastReceiver {
    private final static String TAG = "MyJpushReceiver_";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The whole dispatch sits in one try block. Any exception from logging, parsing or
        // starting a screen ends handling of this broadcast, and its stack trace is printed. This
        // includes a NullPointerException when the intent has no extras, because printBundle
        // iterates the bundle directly.
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs for every action before dispatch, only to build this log line.
            TLog.d(TAG, "[MyJpushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {// 注册成功
                TLog.d(TAG, "[MyJpushReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {// receive自定义消息
                TLog.d(TAG, "[MyJpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {// receive消息
                // 未读数刷新
                int noticeType = getNoticeType(bundle);
                // Event code -1001 carries the notice type so subscribers can refresh unread
                // counts. The type is -1 when the extras JSON cannot be parsed or has no integer
                // type.
                EventBus.getDefault().post(new EventCenter<>(-1001, noticeType));
                // Type 4 posts the extra event 106, with no payload, only when the current user's
                // role is a leader role.
                if (noticeType == 4 && RoleUtil.isLeader(UserPreferences.getCurrentUserRoleId()))
                    EventBus.getDefault().post(new EventCenter<>(106));
                // Updates the stored unread count for this notice type, after the events above
                // have been posted.
                MessageHelper.updateUnreadMessgeForReceivedPush(context, noticeType);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {// 点击通知
                TLog.d(TAG, "[MyJpushReceiver] 用户点击打开了通知");
                // 如果没有运行在后台，由MainActitivy来刷新未读数
                if (AppUtil.isRunInBackground(context))
                    MainActivity.updateUnreadMessge = true;
                // 点击消息在需要跳转到的页面处理（从广播启动界面需要新的任务栈）
                handleClickEvent(new ContextWrapper(context) {
                    // Wraps the receiver's context so that every startActivity made through it,
                    // including those inside MessageActionUtil and BannerClickUtil, adds
                    // FLAG_ACTIVITY_NEW_TASK. Starting an activity from a non-activity context
                    // needs that flag.
                    @Override
                    public void startActivity(Intent intent) {
                        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }, bundle);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                TLog.d(TAG, "[MyJpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                TLog.w(TAG, "[MyJpushReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                TLog.d(TAG, "[MyJpushReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 点击通知响应事件
     * @param context
     * @param bundle
     */
    private void handleClickEvent(Context context ,Bundle bundle) {
        PushInfoModel model = getPushInfo(bundle);
        // The type code picks the screen. 0 opens the notice detail, and 3 opens the common detail
        // as a system message. 7 opens the common detail as a non-system message unless a type_key
        // is present. 9999 is a banner. Every other code goes to MessageActionUtil.
        switch (model.getType()) {
            case 0:
                // 通知
                Intent intent = new Intent(context, NoticeDetailActivity.class);
                // Marks the launch as coming from a push, alongside the notice id taken from
                // messageId.
                intent.putExtra("from_push", true);
                intent.putExtra("notice_id", model.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case 3:
                // 公告
                toCommonMsgActivity(context, model, true);
                break;
            case 7:
                // TextUtils.isEmpty treats both null and "" as empty, so a type 7 payload without
                // a type_key key also takes the class news branch.
                if(TextUtils.isEmpty(model.getType_key())){
                    // 班级动态 (根据跳转类型来跳转)
                    toCommonMsgActivity(context, model, false);
                }else{
                    MessageActionUtil.handleMessgeAction(context,model.getType_key(),model.getUrl() ,model.getParams(),model.getRole_id(),model.getId(), model.getType());
                }
                break;
            case 9999:
                // 轮播图
                if(model.getType_key()!=null&&model.getType_key().equals("business_develop_url")&&model.getBusinessType()!=null&&model.getBusinessType()!=0){
                    BannerClickUtil.click(context, model.getBusinessType(), model.getRelevance());
                }else{
                    toCommonMsgActivity(context, model, true);
                }
                break;
            default:
                // Unlisted types pass every routing field, including the numeric type, so
                // MessageActionUtil decides the destination.
                MessageActionUtil.handleMessgeAction(context,model.getType_key(),model.getUrl() ,model.getParams(),model.getRole_id(),model.getId(), model.getType());
                break;
        }
    }

    /**
     * 通用消息跳转页面
     * @param context
     * @param model
     * @param isSystem
     */
    private void toCommonMsgActivity(Context context ,PushInfoModel model ,
                                     boolean isSystem) {
        // isSystem is true for types 3 and 9999 and false for type 7 without a type_key, and it is
        // passed on as the common_message_type_system extra.
        Intent intent = new Intent(context, MessageCommonDetailActivity.class);
        intent.putExtra("common_message_id", model.getId());
        intent.putExtra("common_message_type_system", isSystem);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 得到要跳转的信息
     * @param bundle
     * @return
     */
    private static PushInfoModel getPushInfo(Bundle bundle) {
        try {
            PushInfoModel model = new PushInfoModel();
            String jsonExtra = bundle.getString("cn.jpush.android.EXTRA");
            JSONObject extraJson = new JSONObject(jsonExtra);
            // messageId, type and title are required: if any is missing or of the wrong kind, a
            // JSONException is thrown, caught below, and null is returned. The remaining keys are
            // read only when has() finds them, so absent ones stay at the model's defaults.
            model.setId(extraJson.getString("messageId"));
            model.setType(extraJson.getInt("type"));
            model.setTitle(extraJson.getString("title"));

            if(extraJson.has("role_id"))
                model.setRole_id(extraJson.getString("role_id"));
            if(extraJson.has("url"))
                model.setUrl(extraJson.getString("url"));
            if(extraJson.has("type_key"))
                model.setType_key(extraJson.getString("type_key"));
            if(extraJson.has("businessType"))
                model.setBusinessType(extraJson.getInt("businessType"));
            if(extraJson.has("relevance"))
                model.setRelevance(extraJson.getString("relevance"));

            // getString returns text whether params is a nested object or an encoded string, and
            // Gson then parses that text into a String map. For example, {"a":"1"} becomes a map
            // holding a=1. Gson raises its own exception on malformed text, which is not a
            // JSONException and so reaches onReceive's catch.
            if(extraJson.has("params")){
                String params = extraJson.getString("params");
                Gson gson = new Gson();
                Map<String,String> map = gson.fromJson(params, new TypeToken<Map<String,String>>(){}.getType());
                model.setParams(map);
            }
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 得到要跳转的信息中的type字段
     * @param bundle
     * @return
     */
    private static int getNoticeType(Bundle bundle) {
        // Reads only the integer type from the extras JSON and returns -1 when parsing fails or
        // the key is missing.
        try {
            String jsonExtra = bundle.getString("cn.jpush.android.EXTRA");
            JSONObject extraJson = new JSONObject(jsonExtra);
            int type = extraJson.getInt("type");
            return type;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 打印 Intent传递的所有值
     * @param bundle
     * @return
     */
    private static String printBundle(Bundle bundle) {
        // Builds one newline-prefixed "key:…, value:…" entry per bundle key. NOTIFICATION_ID is
        // read as an int and CONNECTION_CHANGE as a boolean, and the extras JSON is expanded into
        // one entry per inner key.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // Empty or missing extras are logged and skipped, so no entry is added for that
                // key.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    TLog.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // For example, extras of {"type":3} add the entry
                        // "key:cn.jpush.android.EXTRA, value: [type - 3]".
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A parse error is logged and the loop moves on to the remaining bundle keys.
                    TLog.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }
}
