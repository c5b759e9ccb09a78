/*
 * Static wrappers for the teacher-user HTTP endpoints. Every method follows the same path: it
 * fills a HashMap with its arguments, turns it into a string map with RequestEntityBuilder2.build,
 * and hands that to ApiBase2.post with a URL and the caller's ResponseMoldel listener, whose type
 * parameter picks the model the reply is parsed into. The class holds no state; the only shared
 * piece is the URL prefix from getUserUrl, which every method except appAddFeedBack uses. Two
 * methods, actionReward and getBootPage, call the post overload that takes no Context; all the
 * others pass one.
 */
package com.lorbera.user.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.ActionRewardModel;
import com.lorbera.user.model.AllBalanceModel;
import com.lorbera.user.model.BalanceResultMoudel;
import com.lorbera.user.model.BootPageModel;
import com.lorbera.user.model.CaptchaModel;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.HomeMenuModel;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserDetailModel;
import com.lorbera.user.model.UserMenuModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.grade.KmoneyResultMoudel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiUser {
    /**
     * Methods append one path segment to this prefix, so for example login posts to HOST_SERVER +
     * "/teacher/user/login"; the string is rebuilt from BaseRequestConst.HOST_SERVER on each call.
     */
    public static String getUserUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/user";
    }

    /**
     * Sends a single "action" field and, like getBootPage, uses the post overload without a
     * Context, so it can be called where no Context is at hand.
     */
    public static void actionReward(String action, ApiBase.ResponseMoldel<ActionRewardModel> responseListener){
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(getUserUrl() + "/actionReward", requst, responseListener);
    }

    public static void getBootPage(ApiBase.ResponseMoldel<BootPageModel> responseListener){
        Map<String, Object> map = new HashMap<>();
        // The empty map still goes through build, so calls with no parameters go through the same
        // request-building step as the calls that have them.
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(getUserUrl() + "/getBootPage", requst, responseListener);
    }

    public static void getHomepageMenus(Context context, int stageState,  final ApiBase.ResponseMoldel<List<HomeMenuModel>> responseListener) {
        Map<String, Object> map = new HashMap<>();
        // A stageState of -1 leaves the field out of the request entirely: 0 or 2 is sent as
        // "stageState", while -1 sends an empty map.
        if(stageState != -1){
            map.put("stageState", stageState);
        }
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/getHomepageButton", requst, responseListener);
    }

    /*
    检查是否有微店资格
     */
    public static void checkHaveMicro(Context context, ApiBase.ResponseMoldel<String> responseListener){
        // The reply is delivered as a plain String rather than a model.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/checkHaveMicro", requst, responseListener);
    }

    public static void login(Context context, String username, String password, final ApiBase.ResponseMoldel<UserModel> responseListener) {
        Map<String, Object> map = new HashMap<>();
        // Username and password are put into the map exactly as given; the listener receives the
        // reply as a UserModel.
        map.put("username", username);
        map.put("password", password);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/login", requst, responseListener);
    }

    public static void checkLogin(Context context, String phone,final ApiBase.ResponseMoldel<Object> responseListener) {
        Map<String, Object> map = new HashMap<>();
        // Only the phone number is sent; the reply is typed as Object, so the caller gets no
        // parsed model.
        map.put("phone", phone);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/checkLogin", requst, responseListener);
    }

    public static void captcha(Context context, final ApiBase.ResponseMoldel<CaptchaModel> responseListener) {
        Map<String, Object> map = new HashMap<>();
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/captcha", requst, responseListener);
    }

    public static void verify(Context context, String key, String code,final ApiBase.ResponseMoldel<Object> responseListener) {
        Map<String, Object> map = new HashMap<>();
        // Key and code are passed through unchanged in a single request.
        map.put("key", key);
        map.put("code", code);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/verify", requst, responseListener);
    }

    public static void synchronousUserInfo(Context context, final ApiBase.ResponseMoldel<UserModel> responseListener) {
        Map<String, Object> map = new HashMap<>();
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        // The endpoint path is "/synchronous", not the method name, and the reply is parsed into
        // UserModel, the same type that login returns.
        ApiBase2.post(context, getUserUrl() + "/synchronous", requst, responseListener);
    }

    /**
     * 教师金额
     */
    public static void getTeacherPrice(Context context, final ApiBase.ResponseMoldel<AllBalanceModel> responseListener){
        // Takes no parameters; the balance comes back as an AllBalanceModel.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl()+"/getTeacherPrice", requst, responseListener);

    }

    /*
    教师钱包流水
     */
    public static void pageTeacherWalletFlowing(Context context, int page,int count,int productType, final ApiBase.ResponseMoldel<BalanceResultMoudel> responseListener){
        Map<String, Object> map = new HashMap<>();
        // The three ints are boxed into the Object map, and build converts them into the String
        // map that post takes.
        map.put("page", page);
        map.put("count", count);
        map.put("productType", productType);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl()+"/pageTeacherWalletFlowing", requst, responseListener);
    }

    /*
    教师k币流水
     */
    public static void pageTeacherKMoneyFlowing(Context context, int page,int count,int productType, final ApiBase.ResponseMoldel<KmoneyResultMoudel> responseListener){
        // Sends the same page, count and productType fields to the same
        // "/pageTeacherWalletFlowing" path as the wallet query; only the listener's result type,
        // KmoneyResultMoudel, is different.
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("count", count);
        map.put("productType", productType);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl()+"/pageTeacherWalletFlowing", requst, responseListener);
    }

    public static void choiceRole(Context context, String roleId,final ApiBase.ResponseMoldel<Object> responseListener) {
        Map<String, Object> map = new HashMap<>();
        // The role is identified by a String id, sent as "roleId".
        map.put("roleId", roleId);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/choiceRole", requst, responseListener);
    }

    public static void listUserClazz(Context context, final ApiBase.ResponseMoldel<List<ClazzModel>> responseListener) {
        Map<String, Object> map = new HashMap<>();
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/listUserClazz", requst, responseListener);
    }

    /**
     * Reply is a list of StudentModel for the single clazzId sent.
     */
    public static void listStudentInClazz(Context context, String clazzId, final ApiBase.ResponseMoldel<List<StudentModel>> responseListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("clazzId", clazzId);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/listStudentInClazz", requst, responseListener);
    }

    public static void getPersonalData(Context context, final ApiBase.ResponseMoldel<UserDetailModel> responseListener){
        Map<String, Object> map = new HashMap<>();
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/getPersonalData", requst, responseListener);
    }

    public static void sendAuthCode(Context context, String phone, int type, final ApiBase.ResponseMoldel<Object> responseListener) {
        Map<String, Object> map = new HashMap<>();
        // The path is "/getCode"; phone and the integer type go out as given.
        map.put("phone", phone);
        map.put("type", type);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/getCode", requst, responseListener);
    }

    public static void updatePassword(Context context, String username, String code, String password, String passwordConfirm, final ApiBase.ResponseMoldel<Object> responseListener) {
        Map<String, Object> map = new HashMap<>();
        // Both password and passwordConfirm are forwarded and are not compared here, so any match
        // check has to happen in the caller or on the server.
        map.put("username", username);
        map.put("code", code);
        map.put("password", password);
        map.put("passwordConfirm", passwordConfirm);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/updatePassword", requst, responseListener);
    }

    public static void updateUserName(Context context, String userName, String code, final ApiBase.ResponseMoldel<Object> responseListener){
        Map<String, Object> map = new HashMap<>();
        // The new user name is sent together with a code in one request.
        map.put("userName", userName);
        map.put("code", code);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/updateUserName", requst, responseListener);
    }

    public static void updateImage(Context context, String newImgUrl, final ApiBase.ResponseMoldel<Object> responseListener){
        Map<String, Object> map = new HashMap<>();
        // Sends a URL string for the image, not image data, so the image must already be reachable
        // at that URL.
        map.put("newImgUrl", newImgUrl);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/updateImage", requst, responseListener);
    }

    public static void updateUserPwd(Context context, String oldPassword,String newPassword,String confirmPassword, final ApiBase.ResponseMoldel<Object> responseListener){
        Map<String, Object> map = new HashMap<>();
        // All three password values are forwarded; as with updatePassword, this method does not
        // check that newPassword and confirmPassword agree.
        map.put("oldPassword", oldPassword);
        map.put("newPassword", newPassword);
        map.put("confirmPassword", confirmPassword);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/updateUserPwd", requst, responseListener);
    }

    public static void saveTeacherAbility(Context context, String introduce,String type,String achievement, final ApiBase.ResponseMoldel<Object> responseListener){
        Map<String, Object> map = new HashMap<>();
        // Each of the three fields is a free-form String, sent unchanged.
        map.put("introduce", introduce);
        map.put("type", type);
        map.put("achievement", achievement);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/saveTeacherAbility", requst, responseListener);
    }

    public static void bingQRCodeAndToken(Context context, String QRCode, final ApiBase.ResponseMoldel<Object> responseListener){
        Map<String, Object> map = new HashMap<>();
        // The map key is the upper-case "QRCode", spelled exactly as the parameter.
        map.put("QRCode", QRCode);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/bingQRCodeAndToken", requst, responseListener);
    }

    public static void faceEntering(Context context, String imageUrl, final ApiBase.ResponseMoldel<Object> responseListener){
        Map<String, Object> map = new HashMap<>();
        // The path differs from the method name: faceEntering posts the image URL to
        // "/faceDetection".
        map.put("imageUrl", imageUrl);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/faceDetection", requst, responseListener);
    }

    public static void faceDetect(Context context, String imageUrl, final ApiBase.ResponseMoldel<Object> responseListener){
        Map<String, Object> map = new HashMap<>();
        // Likewise faceDetect posts to "/faceComparison", so a change to either path must follow
        // the endpoint, not the method name.
        map.put("imageUrl", imageUrl);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/faceComparison", requst, responseListener);
    }

    /**
     * The only method that skips getUserUrl: it builds HOST_SERVER +
     * "/teacher/feedBack/appAddFeedBack" directly, and it takes userId from the caller instead of
     * leaving it to the server.
     */
    public static void appAddFeedBack(Context context, String userId, String fundBackDesc, String userPhone, final ApiBase.ResponseMoldel<Object> responseListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("fundBackDesc", fundBackDesc);
        map.put("userPhone", userPhone);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, BaseRequestConst.HOST_SERVER + "/teacher/feedBack/appAddFeedBack", requst, responseListener);
    }

    /**
     * 我的功能菜单
     */
    public static void getUserMenus(Context context, final ApiBase.ResponseMoldel<UserMenuModel> responseListener) {
        // The endpoint is "/getBabyButton"; the reply is parsed into a single UserMenuModel, not a
        // list.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getUserUrl() + "/getBabyButton", requst, responseListener);

    }
}
