package com.hs.jiaobei.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.activity.PickupHomeActivity;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.micro.lesson.ui.LessonDetailsActivity;
import com.lorbera.micro.lesson.ui.MyOrderActivity;
import com.lorbera.micro.lesson.ui.QuestionDetailActivity;
import com.lorbera.micro.lesson.ui.SubjectRepresentativeDetailActivity;
import com.lorbera.micro.lesson.ui.TaskDetailsActivity;
import com.lorbera.news.ui.NewsCommentActivcity;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.UserRole;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息动作业务公用类
 *
 */

public class MessageActionUtil {

    public static final String PARAM_KEY_NEWS_ID = "headlineId";
    public static final String PARAM_KEY_NEWS_COMMENT_ID = "commentId";
    public static final String PARAM_KEY_PICKUP_CLAZZ_ID = "clazzId";

    public static final String PARAM_KEY_MICRO_ID = "microId";
    public static final String PARAM_KEY_TASK_ID = "previewTaskId";
    public static final String PARAM_KEY_MICRO_LESSON_QUESTION_ID = "dynamicId";
    public static final String PARAM_KEY_MICRO_LESSON_PUSH_RECORD_ID = "pushRecordId";

    /**
     * 处理消息
     */
    public static void handleMessgeAction(Context context, String typeKey, String url, Map<String, String> params, String roleId, String messageId, int messageType) {
        UserRole currentRole = UserPreferences.getCurrentUserRole();
        // An empty role id or the current role opens the target directly. Otherwise MainActivity
        // receives the message details as extras so it can switch role first.
        if (UserRole.isEmptyRoleId(roleId) || roleId.equals(currentRole.getRoleId())) { // 当前身份直开
            handleMessgeAction(context, typeKey, url, params, messageId, messageType);
        } else { // 切换角色
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("message_woher", 2);
            intent.putExtra("message_type_key", typeKey);
            intent.putExtra("message_url", url);
            // Params are passed as JSON and only when non-empty. The receiver must treat a missing
            // extra as no params.
            if (params != null && !params.isEmpty()) {
                intent.putExtra("message_params", new Gson().toJson(params));
            }
            intent.putExtra("message_role_id", roleId);
            // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP brings an existing
            // MainActivity forward and closes what is above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Does not check the role. Callers must already be in the right one.
     */
    public static void handleMessgeAction(Context context, String typeKey, String url, Map<String, String> params, String messageId, int messageType) {
        // Checked first because switching on a null string throws.
        if (TextUtils.isEmpty(typeKey)) {
            toMain(context);
            return;
        }
        switch (typeKey) {
            case "page_usual":
                WebStart.startAppWeb(context, url, params);
                break;
            case "headline_no_video":
            case "headline_with_video":
                // Cases that read params need a non-null map, since containsKey is called on it
                // directly.
                String newsId = null;

                if (params.containsKey(PARAM_KEY_NEWS_ID)) {
                    newsId = params.get(PARAM_KEY_NEWS_ID);
                }
                // A missing or empty id opens the main screen and reports the problem instead of
                // an empty detail page.
                if (TextUtils.isEmpty(newsId)) {
                    toMain(context);
                    CrashReportUtil.postCatchedException("newsId == null");
                } else {
                    NewsDetailActivcity.startActivity(context, newsId);
                }
                break;
            case "headline_to_comment":
                String newsIdItem = null;
                String commentId = null;
                if (params.containsKey(PARAM_KEY_NEWS_ID)) {
                    newsIdItem = params.get(PARAM_KEY_NEWS_ID);
                }
                if (params.containsKey(PARAM_KEY_NEWS_ID)) {
                    commentId = params.get(PARAM_KEY_NEWS_COMMENT_ID);
                }
                // Both ids are required to open the comment page.
                if (TextUtils.isEmpty(newsIdItem) || TextUtils.isEmpty(commentId)) {
                    toMain(context);
                    CrashReportUtil.postCatchedException("newsId == null");
                } else {
                    Intent commentIntent = new Intent(context, NewsCommentActivcity.class);
                    commentIntent.putExtra("newsId", newsIdItem);
                    commentIntent.putExtra("commentId", commentId);
                    commentIntent.putExtra("fromPush", true);
                    commentIntent.putExtra("messageId", messageId);
                    commentIntent.putExtra("messageType", messageType);
                    context.startActivity(commentIntent);
                    MainActivity.updateUnreadMessge = true;
                }
                break;
            case "resource_with_home":
                // Opens the main screen with tab_index 3.
                toMain(context, 3);
                break;
            case "teacher_type_pickup":
                String clazzId = null;
                if (params.containsKey(PARAM_KEY_PICKUP_CLAZZ_ID)) {
                    clazzId = params.get(PARAM_KEY_PICKUP_CLAZZ_ID);
                }
                if (TextUtils.isEmpty(clazzId)) {
                    toMain(context);
                    CrashReportUtil.postCatchedException("clazzId == null");
                } else {
                    Intent clazzIntent = new Intent(context, PickupHomeActivity.class);
                    clazzIntent.putExtra("clazzId", clazzId);
                    context.startActivity(clazzIntent);
                }
                break;
            case "micro_lecture_detail":
                String lessonId = null;
                if (params.containsKey(PARAM_KEY_MICRO_ID)) {
                    lessonId = params.get(PARAM_KEY_MICRO_ID);
                }
                if (TextUtils.isEmpty(lessonId)) {
                    toMain(context);
                    CrashReportUtil.postCatchedException("microId == null");
                } else {
                    Intent lessonIntent = new Intent(context, LessonDetailsActivity.class);
                    lessonIntent.putExtra("micro_id", lessonId);
                    lessonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(lessonIntent);
                }
                break;
            case "micro_preview_detail":
                String taskId = null;
                if (params.containsKey(PARAM_KEY_TASK_ID)) {
                    taskId = params.get(PARAM_KEY_TASK_ID);
                }
                if (TextUtils.isEmpty(taskId)) {
                    toMain(context);
                    CrashReportUtil.postCatchedException("taskId == null");
                } else {
                    Intent taskIntent = new Intent(context, TaskDetailsActivity.class);
                    taskIntent.putExtra("taskId", taskId);
                    taskIntent.putExtra("from", 0);
                    taskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(taskIntent);
                }
                break;
            case "micro_student_push":
                String recordId = null;
                if (params.containsKey(PARAM_KEY_MICRO_LESSON_PUSH_RECORD_ID)) {
                    recordId = params.get(PARAM_KEY_MICRO_LESSON_PUSH_RECORD_ID);
                }
                if (TextUtils.isEmpty(recordId)) {
                    toMain(context);
                    CrashReportUtil.postCatchedException("recordId == null");
                } else {
                    SubjectRepresentativeDetailActivity.startActivity(context, recordId);
                }
                break;
            case "micro_dynamic_detail":
                String questionId = null;
                if (params.containsKey(PARAM_KEY_MICRO_LESSON_QUESTION_ID)) {
                    questionId = params.get(PARAM_KEY_MICRO_LESSON_QUESTION_ID);
                }
                if (TextUtils.isEmpty(questionId)) {
                    toMain(context);
                    CrashReportUtil.postCatchedException("questionId == null");
                } else {
                    Intent questionIntent = new Intent(context, QuestionDetailActivity.class);
                    questionIntent.putExtra("dynamicId", questionId);
                    questionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(questionIntent);
                }
                break;
            case "micro_order_home":
                context.startActivity(new Intent(context, MyOrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "teacher_receive_vacate":
                WebStart.startAppWeb(context, "work-teacher-apply-leave-list");
                break;
            // Braces limit the scope of the local map. With no head-teacher class this returns
            // without opening anything, unlike the other cases, which fall back to the main
            // screen.
            case "teacher_apply_parent_vacate": { // 打开当前用户作为班主任的班级的请假审批页
                ClazzModel headTeacherClass = getHeadTeacherClass();
                if (headTeacherClass == null) {
                    Log.d("push mssage click", "current user head class is null!!!!!!!!");
                    return;
                }
                // startAppWeb applies these entries last, so they replace the class fields taken
                // from the selected class. ifHead is always "1" here.
                Map<String, String> paramsdsd = new HashMap<>();
                if (headTeacherClass != null) {
                    paramsdsd.put("clazzId", headTeacherClass.getClazzId());
                    paramsdsd.put("clazzName", headTeacherClass.getClazzName());
                    paramsdsd.put("gradeId", headTeacherClass.getGradeId());
                    paramsdsd.put("ifHead", "1");
                }
                WebStart.startAppWeb(context, "work-leader-auditing-leave", paramsdsd);
                break;
            }
            case "teacher_receive_cockin":
                Map<String, String> cockinParams = new HashMap<>();
                // Opens the list with ifSelf set to "1".
                cockinParams.put("ifSelf", "1");
                WebStart.startAppWeb(context, "work-teacher-reapply-cocking-list", cockinParams);
                break;
            case "teacher_receive_purchase":
                Map<String, String> purchaseParams = new HashMap<>();
                purchaseParams.put("ifSelf", "1");
                WebStart.startAppWeb(context, "work-teacher-apply-purchase-list", purchaseParams);
                break;
            case "leader_apply_teacher_vacate":
                WebStart.startAppWeb(context, "work-leader-auditing-leave");
                break;
            case "leader_apply_teacher_cockin":
                WebStart.startAppWeb(context, "work-leader-auditing-cockin");
                break;
            case "leader_apply_teacher_purchase":
                WebStart.startAppWeb(context, "work-leader-auditing-purchase");
                break;
            case "teacher_homework_home":
                WebStart.startAppWeb(context, "homework-history-work");
                break;
            case "teacher_object":
                WebStart.startAppWeb(context, "work-teacher");
                break;
            case "teacher_score":
                WebStart.startAppWeb(context, "score-teacher");
                break;
            case "teacher_payment":
                WebStart.startAppWeb(context, "work-teacher-apply-payment-history");
                break;
            case "teacher_receive_update":
                WebStart.startAppWeb(context, "work-teacher-reapply-update-list");
                break;
            // Unknown message types open the main screen.
            default:
                toMain(context);
                break;
        }


    }

    private static void toMain(Context context) {
        toMain(context, 0);
    }

    private static void toMain(Context context, int position) {
        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Position 0 adds no tab_index extra, leaving MainActivity on its default tab.
        if (position != 0) {
            i.putExtra("tab_index", position);
        }
        context.startActivity(i);
    }

    /**
     * 获取当前登录用户作为班主任的班级信息。
     */
    public static ClazzModel getHeadTeacherClass() {
        UserModel userModel = UserPreferences.getUserInfo();
        List<ClazzModel> clazzModelList = UserPreferences.getClassList();
        if (userModel != null && clazzModelList != null && clazzModelList.size() != 0) {
            for (ClazzModel clazzModel : clazzModelList) {
                if (clazzModel.getHeadTeacherId() != null && clazzModel.getHeadTeacherId().equals(userModel.getRealUserId())) {
                    return clazzModel;
                }
            }
        }
        return null;
    }
}
