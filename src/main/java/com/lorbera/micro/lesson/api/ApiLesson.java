/*
 * Builds and sends the POST requests for the micro-lesson features: lesson listings, catalogues,
 * orders, notes and grades, published homework tasks, and question threads with their comments,
 * likes and invitations. Every method follows the same three steps: it fills a fresh HashMap with
 * the request keys, passes that map through RequestEntityBuilder2.build, and hands the built map
 * and the caller's ResponseMoldel to ApiBase2.post. The typed result reaches the caller only
 * through that ResponseMoldel. Each URL is BaseRequestConst.HOST_SERVER plus one of four path
 * roots, concatenated afresh on every call. No state is kept between calls, so they can be made in
 * any order.
 */
package com.lorbera.micro.lesson.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.micro.lesson.model.ClassTaskModel;
import com.lorbera.micro.lesson.model.DynamicRemarkOnVO;
import com.lorbera.micro.lesson.model.InviteModel;
import com.lorbera.micro.lesson.model.LecturerModel;
import com.lorbera.micro.lesson.model.LessonDirUnitModel;
import com.lorbera.micro.lesson.model.LessonIntroModel;
import com.lorbera.micro.lesson.model.LessonNoteResultModel;
import com.lorbera.micro.lesson.model.LessonPlaceOrderModel;
import com.lorbera.micro.lesson.model.LessonResultModel;
import com.lorbera.micro.lesson.model.LessonTaskModel;
import com.lorbera.micro.lesson.model.LessonUploadDirModel;
import com.lorbera.micro.lesson.model.MicroStudentVO;
import com.lorbera.micro.lesson.model.MyLessonModel;
import com.lorbera.micro.lesson.model.MyOrderModel;
import com.lorbera.micro.lesson.model.QuestionDetailModel;
import com.lorbera.micro.lesson.model.QuestionFirstModal;
import com.lorbera.micro.lesson.model.QuestionListModel;
import com.lorbera.micro.lesson.model.QuestionSecondModal;
import com.lorbera.micro.lesson.model.QuestionStudentModel;
import com.lorbera.micro.lesson.model.SubjectRepresentativeDetailModel;
import com.lorbera.micro.lesson.model.TaskDetailsMoudel;
import com.lorbera.micro.lesson.model.TaskResultMoudel;
import com.lorbera.micro.lesson.model.TremListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class declares no fields and every method is public static with its own local map, so
 * concurrent or repeated calls share nothing here.
 */
@SuppressWarnings("unused")
public class ApiLesson {

    /**
     * Root for lesson listing, catalogue, order, note, grade and learning-record endpoints, e.g.
     * "/getMicroInfo" becomes HOST_SERVER + "/micro/teacher/getMicroInfo".
     */
    public static String getLessonUrl() {
        return BaseRequestConst.HOST_SERVER +  "/micro/teacher";
    }

    /**
     * Same two segments as getLessonUrl in reverse order; the question, comment, like and invite
     * endpoints hang off this root, so swapping the two getters sends a request to a different
     * path.
     */
    public static String getBaseUrl() {
        return BaseRequestConst.HOST_SERVER +  "/teacher/micro";
    }


    /**
     * Only getTremList in this class posts under this root.
     */
    public static String getH5Url() {
        return  BaseRequestConst.HOST_SERVER +  "/micro/teacherH5";
    }

    /**
     * Root for published-task endpoints; "/getPublishTaskInfo" resolves to HOST_SERVER +
     * "/micro/previewTask/getPublishTaskInfo".
     */
    public static String getTaskUrl() {
        return BaseRequestConst.HOST_SERVER +  "/micro/previewTask";
    }


    /**
     * The task id goes under the key "Id" with a capital I, autoboxed from int; the response is
     * typed Object because no model is bound to it.
     */
    public static void delectTask(Context context, int task, ApiBase.ResponseMoldel<Object> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("Id",task);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getTaskUrl() +"/deletedPublishTask", find_obj , moldel);
    }

    /**
     * Uses the same "Id" key as delectTask but takes the id as a String rather than an int, so
     * callers holding either form must pass the matching type.
     */
    public static void getTaskDetails(Context context, String Id, ApiBase.ResponseMoldel<TaskDetailsMoudel> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("Id",Id);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getTaskUrl() +"/getPublishTaskInfo", find_obj , moldel);
    }



    /**
     * Returns the same TaskDetailsMoudel type as getTaskDetails, but the request is keyed by both
     * the task and one student.
     */
    public static void getStudentTask(Context context, String taskId, int studentId, ApiBase.ResponseMoldel<TaskDetailsMoudel> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("taskId",taskId);
        map.put("studentId",studentId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getTaskUrl() +"/getPublishTaskStudentInfo", find_obj , moldel);
    }






    /**
     * The map stays empty, yet it still goes through RequestEntityBuilder2.build so this
     * parameterless request is shaped the same way as every other call here.
     */
    public static void getTremList(Context context, ApiBase.ResponseMoldel<ArrayList<TremListModel>> moldel){
        Map<String,Object> map = new HashMap<>();
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getH5Url() +"/getTermList", find_obj , moldel);
    }

    /**
     * Same empty-map pattern as getTremList, but posted under the task root rather than the H5
     * root.
     */
    public static void getlessonList(Context context, ApiBase.ResponseMoldel<ArrayList<LessonTaskModel>> moldel){
        Map<String,Object> map = new HashMap<>();
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getTaskUrl() +"/getSubjectList", find_obj , moldel);
    }





    /**
     * The nine String arguments map positionally onto keys: object→subjectId, string1→clazzIds,
     * string2→ifSubmit, string3→description, string4→images, string5→videos, string6→voices,
     * string7→files, string8→end_date. Because they share a type, swapping two arguments compiles
     * and silently sends values under the wrong keys.
     */
    public static void changeTask(Context context, int id, String object, String string1, String string2, String string3, String string4, String string5,
                                  String string6, String string7, String string8, ApiBase.ResponseMoldel<Object> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("Id",id);
        map.put("subjectId",object);
        map.put("clazzIds",string1);
        map.put("ifSubmit",string2);
        map.put("description",string3);
        map.put("images",string4);
        map.put("videos",string5);
        map.put("voices",string6);
        map.put("files",string7);
        // "end_date" is the only snake_case key in this map; the server-facing names must stay
        // exactly as written.
        map.put("end_date",string8);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getTaskUrl() +"/updatePublishTask", find_obj , moldel);
    }


    /**
     * Builds the same nine-key map as changeTask in the same argument order, but carries no "Id"
     * key and posts to "/publishTask".
     */
    public static void submitTask(Context context, String object, String string1, String string2, String string3, String string4, String string5,
                                  String string6, String string7, String string8, ApiBase.ResponseMoldel<Object> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("subjectId",object);
        map.put("clazzIds",string1);
        map.put("ifSubmit",string2);
        map.put("description",string3);
        map.put("images",string4);
        map.put("videos",string5);
        map.put("voices",string6);
        map.put("files",string7);
        map.put("end_date",string8);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getTaskUrl() +"/publishTask", find_obj , moldel);
    }

    //获取布置作业记录
    public static void getAssignTaskList(Context context, Integer type, int state, int page, int count, ApiBase.ResponseMoldel<TaskResultMoudel> moldel) {
        // type is an Integer, so a null argument is stored as a null map value (HashMap permits
        // that) while state, page and count are primitives and always carry a number.
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("state", state);
        map.put("page", page);
        map.put("count", count);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getTaskUrl() + "/pagePreviewTask", find_obj, moldel);
    }

    /**
     * The subject id is sent as an int, unlike subjectId in changeTask and submitTask, which is a
     * String.
     */
    public static void getClassList(Context context, int subjectId, ApiBase.ResponseMoldel<ArrayList<ClassTaskModel>> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("subjectId",subjectId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getTaskUrl() +"/getClazzList", find_obj , moldel);
    }





    /**
     * structure, ifSerialize, page and count are always sent; ifOnline and termId are added only
     * when non-empty.
     */
    public static void pageListMicro(Context context, int structure, int ifSerialize, String ifOnline, String termId, int page, int count, ApiBase.ResponseMoldel<LessonResultModel> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("structure",structure);
        map.put("ifSerialize",ifSerialize);
        // TextUtils.isEmpty is true for both null and "", so either value omits the key instead of
        // sending a blank filter. Example: ifOnline="" and termId="abc" produce the keys
        // structure, ifSerialize, termId, page and count.
        if(!TextUtils.isEmpty(ifOnline)) {
            map.put("ifOnline",ifOnline);
        }
        if(!TextUtils.isEmpty(termId)) {
            map.put("termId",termId);

        }
        map.put("page",page);
        map.put("count",count);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/pageListMicro", find_obj , moldel);
    }

    /**
     * The search text goes under "name" and the ifSerialize argument under "type"; the Java
     * parameter names do not match the wire keys.
     */
    public static void queryPageListMicro(Context context, String key, Integer ifSerialize, int page, int count, ApiBase.ResponseMoldel<LessonResultModel> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("name",key);
        map.put("type",ifSerialize);
        map.put("page",page);
        map.put("count",count);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/queryPageListMicro", find_obj , moldel);
    }

        /**
         * Single-key lookup by "microId"; getSubjectRepresentative, getCatalogue and
         * getCatalogueByUpload send the same key to other endpoints.
         */
        public static void getMicroInfo(Context context, String microId, ApiBase.ResponseMoldel<LessonIntroModel> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("microId",microId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/getMicroInfo", find_obj , moldel);
    }

    /**
     * Same request body as getMicroInfo; only the endpoint and the MicroStudentVO result type
     * differ.
     */
    public static void getSubjectRepresentative(Context context, String microId, ApiBase.ResponseMoldel<MicroStudentVO> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("microId",microId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/getSubjectRepresentative", find_obj , moldel);
    }

    /**
     * The id argument is sent under "pushRecordId".
     */
    public static void getStudentPush(Context context, String id, ApiBase.ResponseMoldel<SubjectRepresentativeDetailModel> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("pushRecordId",id);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/getStudentPush", find_obj , moldel);
    }

    /**
     * Paged request: teacherId plus page and count, all three always present.
     */
    public static void getTeacherInfo(Context context, String teacherId, int page,int count, ApiBase.ResponseMoldel<LecturerModel> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("teacherId",teacherId);
        map.put("page",page);
        map.put("count",count);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/getTeacherInfo", find_obj , moldel);
    }

    /**
     * The result is bound as a List of LessonDirUnitModel rather than a paged wrapper, so the
     * whole catalogue arrives in one response.
     */
    public static void getCatalogue(Context context, String microId, ApiBase.ResponseMoldel<List<LessonDirUnitModel>> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("microId",microId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/getCatalogue", find_obj , moldel);
    }

    /**
     * "chapteId" is the wire spelling used by every lesson-root endpoint here and must be kept;
     * type and price are Integer, so nulls pass into the map as values.
     */
    public static void addMicroOrder(Context context, String microId, String chapteId, Integer type, Integer price, String key, ApiBase.ResponseMoldel<LessonPlaceOrderModel> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("microId",microId);
        map.put("chapteId",chapteId);
        map.put("type",type);
        map.put("price",price);
        map.put("key",key);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/addMicroOrder", find_obj , moldel);
    }

    /**
     * Takes no Context and calls the ApiBase2.post overload without one; time is a long and is
     * boxed to Long in the map.
     */
    public static void addLearningRecord(String microId, String chapteId, Integer structure,long time, ApiBase.ResponseMoldel<Object> recordResponseMoldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("microId",microId);
        map.put("chapteId",chapteId);
        map.put("structure",structure);
        map.put("time",time);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(getLessonUrl() + "/addLearningRecord",  find_obj, recordResponseMoldel);
    }

    /**
     * The key is "ObjectName" with a capital O, unlike the lower-camel keys elsewhere; the result
     * is bound directly as a String.
     */
    public static void getMicroUrlByObjectName(String objectName, ApiBase.ResponseMoldel<String> stringResponseMoldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("ObjectName",objectName);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(getLessonUrl() + "/getMicroUrlByObjectName",  find_obj, stringResponseMoldel);
    }

    /**
     * Five keys, all always present; time is boxed from long just as in addLearningRecord.
     */
    public static void addMicroNote(Context context, String microId, String chapteId, String title, String content, long time, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("microId",microId);
        map.put("chapteId",chapteId);
        map.put("title",title);
        map.put("content",content);
        map.put("time",time);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/addMicroNote", find_obj , moldel);
    }

    /**
     * Uses a lower-case "id" key, unlike the capital "Id" of the task endpoints.
     */
    public static void deletedMicroNote(Context context, String id, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("id",id);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/deletedMicroNote", find_obj , moldel);
    }
    /**
     * microId, page and count are always sent, while chapteId follows the same isEmpty rule as
     * pageListMicro, so null or "" requests notes without a chapter filter.
     */
    public static void getMicroNoteList(Context context, String microId, String chapteId, int page, int count, ApiBase.ResponseMoldel<LessonNoteResultModel> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("microId",microId);
        if(!TextUtils.isEmpty(chapteId)) {
            map.put("chapteId",chapteId);
        }
        map.put("page",page);
        map.put("count",count);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/getMicroNoteList", find_obj , moldel);
    }

    /**
     * Posted under the question root (getBaseUrl), not the lesson root, and keyed by the
     * question's dynamicId.
     */
    public static void getStudentList(Context context, String dynamicId, ApiBase.ResponseMoldel<List<QuestionStudentModel>> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("dynamicId",dynamicId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/getStudentList", find_obj , moldel);
    }

    /**
     * The autoGrade argument is stored under "grade"; type is an Integer and may go in as null.
     */
    public static void addMicroGrade(Context context, Integer type, String microId, String chapteId, int autoGrade, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("type",type);
        map.put("microId",microId);
        map.put("chapteId",chapteId);
        map.put("grade",autoGrade);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/addMicroGrade", find_obj , moldel);
    }

    /**
     * Question-root endpoints spell the chapter key "chapterId", with the r, whereas lesson-root
     * endpoints use "chapteId"; ifLookMe is always put, even when null.
     */
    public static void getCommentPageList(Context context, String ifLookMe, String microId, String chapterId, int page,int count, ApiBase.ResponseMoldel<QuestionListModel> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("ifLookMe",ifLookMe);
        map.put("microId",microId);
        map.put("chapterId",chapterId);
        map.put("page",page);
        map.put("count",count);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/appPageList", find_obj , moldel);
    }

    /**
     * All seven values are Strings and are put unconditionally, including voiceTime, so empty
     * optional media goes out as whatever the caller passed.
     */
    public static void addDynamic(Context context, String title, String text, String images, String microId, String chapterId, String voice, String voiceTime, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("title",title);
        map.put("text",text);
        map.put("images",images);
        map.put("microId",microId);
        map.put("chapterId",chapterId);
        map.put("voice",voice);
        map.put("voiceTime",voiceTime);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/addDynamic", find_obj , moldel);
    }

    /**
     * The remarkOn argument is sent under the snake_case key "remark_on"; the response is bound to
     * DynamicRemarkOnVO.
     */
    public static void addRemarkOn(Context context, String dynamicId, String remarkOn, String images, String voice, String voiceTime, String rank, ApiBase.ResponseMoldel<DynamicRemarkOnVO> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("dynamicId",dynamicId);
        map.put("remark_on",remarkOn);
        map.put("images",images);
        map.put("voice",voice);
        map.put("voiceTime",voiceTime);
        map.put("rank",rank);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/addRemarkOn", find_obj ,moldel);
    }

    /**
     * Like on the question itself, keyed by dynamicId.
     */
    public static void addDynamicLike(Context context, String dynamicId, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("dynamicId",dynamicId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/addDynamicLike", find_obj ,moldel);
    }

    /**
     * The id argument is still sent under "dynamicId"; only the endpoint separates this from
     * addDynamicLike and addDynamicSecondLike.
     */
    public static void addDynamicFristLike(Context context, String id, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("dynamicId",id);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/addDynamicFristLike", find_obj ,moldel);
    }

    /**
     * Same body shape as addDynamicFristLike, again with id under "dynamicId", posted to the
     * second-level like endpoint.
     */
    public static void addDynamicSecondLike(Context context, String id, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("dynamicId",id);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/addDynamicSecondLike", find_obj ,moldel);
    }

    /**
     * First-level comment on a question; the result binds to QuestionFirstModal.
     */
    public static void addCommentFirst(Context context, String dynamicId, String text, String images, String voice, String voiceTime, ApiBase.ResponseMoldel<QuestionFirstModal> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("dynamicId",dynamicId);
        map.put("text",text);
        map.put("images",images);
        map.put("voice",voice);
        map.put("voiceTime",voiceTime);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/addCommentFirst", find_obj ,moldel);
    }

    /**
     * Second-level reply: commentId names the parent comment and toId the reply's target, and the
     * result binds to QuestionSecondModal.
     */
    public static void addCommentSecond(Context context, String toId, String commentId, String text, String images, String voice, String voiceTime, ApiBase.ResponseMoldel<QuestionSecondModal> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("toId",toId);
        map.put("commentId",commentId);
        map.put("text",text);
        map.put("images",images);
        map.put("voice",voice);
        map.put("voiceTime",voiceTime);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/addCommentSecond",find_obj ,moldel);
    }

    /**
     * type is a String here, and the response model is the same MyOrderModel that
     * getMicroVipOrderList uses.
     */
    @Deprecated
    public static void getPageMicroOrder(Context context, String type, int page, int count, ApiBase.ResponseMoldel<MyOrderModel> moldel) {
        Map<String, Object> map = new HashMap<>();
        map.put("type",type);
        map.put("page",page);
        map.put("count",count);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getLessonUrl() + "/pageMicroOrder", find_obj, moldel);
    }

    /**
     * Only page and count are sent; the result shares MyOrderModel with getPageMicroOrder.
     */
    public static void getMicroVipOrderList(Context context, int page, int count, ApiBase.ResponseMoldel<MyOrderModel> model) {
        Map<String, Object> map = new HashMap<>();
        map.put("page",page);
        map.put("count",count);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getLessonUrl() + "/getMicroVipOrderList", find_obj, model);
    }

    /**
     * Paged list with no filter keys, bound to MyLessonModel.
     */
    public static void myListMicro(Context context, int page, int count, ApiBase.ResponseMoldel<MyLessonModel> moldel) {
        Map<String, Object> map = new HashMap<>();
        map.put("page",page);
        map.put("count",count);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getLessonUrl() + "/myListMicro", find_obj, moldel);
    }

    /**
     * Fetches one question by dynamicId; the result is bound to QuestionDetailModel.
     */
    public static void getDynamicMicroInfo(Context context, String dynamicId, ApiBase.ResponseMoldel<QuestionDetailModel> moldel) {
        Map<String, Object> map = new HashMap<>();
        map.put("dynamicId",dynamicId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getBaseUrl() + "/getDynamicMicroInfo", find_obj, moldel);
    }

    /**
     * state is passed through as a String without checks, so the accepted values are decided
     * entirely by the server.
     */
    public static void addAttention(Context context, String dynamicId, String state, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String, Object> map = new HashMap<>();
        map.put("dynamicId",dynamicId);
        map.put("state",state);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getBaseUrl() + "/addAttention", find_obj, moldel);
    }

    /**
     * Keyed by "id" rather than "dynamicId", although it posts under the question root.
     */
    public static void closeDynamic(Context context, String id, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String, Object> map = new HashMap<>();
        map.put("id",id);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getBaseUrl() + "/closeDynamic", find_obj, moldel);
    }

    /**
     * Returns the candidate list as a List of InviteModel for a given question.
     */
    public static void getInviteAnswerUser(Context context, String dynamicId, ApiBase.ResponseMoldel<List<InviteModel>> moldel) {
        Map<String, Object> map = new HashMap<>();
        map.put("dynamicId",dynamicId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getBaseUrl() + "/getInviteAnswerUser", find_obj, moldel);
    }

    /**
     * All three keys are Strings and are always put; type and userId are forwarded as given.
     */
    public static void inviteAnswer(Context context,String dynamicId,String type,String userId, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String, Object> map = new HashMap<>();
        map.put("dynamicId",dynamicId);
        map.put("type",type);
        map.put("userId",userId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getBaseUrl() + "/inviteAnswer", find_obj, moldel);
    }

    /**
     * grade is a float, boxed to Float in the map; the response is bound as a String.
     */
    public static void addRemarkOnGrade(Context context,String remarkOnId,float grade,ApiBase.ResponseMoldel<String> moldel) {
        Map<String, Object> map = new HashMap<>();
        map.put("remarkOnId",remarkOnId);
        map.put("grade",grade);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getBaseUrl() + "/addRemarkOnGrade", find_obj, moldel);
    }

    /**
     * Same "microId" body as getCatalogue, but the result binds to LessonUploadDirModel.
     */
    public static void getCatalogueByUpload(Context context, String microId, ApiBase.ResponseMoldel<List<LessonUploadDirModel>> moldel){
        Map<String,Object> map = new HashMap<>();
        map.put("microId",microId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getLessonUrl() +"/getCatalogueByUpload", find_obj , moldel);
    }

    /**
     * The microId argument goes under "microlectureId", and ifOnline is an int here while
     * pageListMicro takes it as a String.
     */
    public static void microlectureOnline(Context context,String microId,int ifOnline, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String, Object> map = new HashMap<>();
        map.put("microlectureId",microId);
        map.put("ifOnline",ifOnline);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getLessonUrl() + "/microlectureOnline", find_obj, moldel);
    }

    /**
     * Keyed by "microId" like the other lesson-root lookups.
     */
    public static void deletedMicrolecture(Context context,String microId, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String, Object> map = new HashMap<>();
        map.put("microId",microId);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getLessonUrl() + "/deletedMicrolecture", find_obj, moldel);
    }

    /**
     * Deletes a first-level comment by its "id"; the response type is Object.
     */
    public static void deletedCommentFirst(Context context, String id, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("id",id);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/deletedCommentFirst", find_obj ,moldel);
    }

    /**
     * Same body as deletedCommentFirst; only the endpoint differs, so the caller must pick the
     * method that matches the comment's level.
     */
    public static void deletedCommentSecond(Context context, String id, ApiBase.ResponseMoldel<Object> moldel) {
        Map<String,Object> map = new HashMap<>();
        map.put("id",id);
        Map<String, Object> find_obj = RequestEntityBuilder2.build(map);
        ApiBase2.post(context,getBaseUrl() +"/deletedCommentSecond", find_obj ,moldel);
    }
}
