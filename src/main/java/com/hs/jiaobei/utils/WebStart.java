/*
 * Opens H5 pages in NativeWebActivity. It builds the URL from the H5 server address and a page
 * name, and attaches device, user, class and role params. startAppWebByUrlParams parses a
 * query-like string into a page and params, and every path ends in the three-argument startAppWeb.
 * For the work-teacher page, a missing phone-state permission parks the page and params in the
 * static holder fields and asks the Activity for permission. That Activity must forward its result
 * to onRequestPermissionsResult, which reopens the parked page if permission is granted.
 */
package com.hs.jiaobei.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.utils.AppUtil;
import com.lorbera.framework.utils.DeviceUtils;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.UserRole;
import com.lorbera.user.utils.RoleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebStart {

   /**
    * This request code is matched in onRequestPermissionsResult, so the Activity forwarding
    * results must pass it on unchanged.
    */
   public static final int REQUEST_PERMISSIONS_WORK_TEACHER = 100001; // READ_PHONE_STATE

   /**
    * This static state is shared between the permission request and its result. A later request
    * overwrites an earlier one, so only the latest page is reopened.
    */
   public static String holderPage;
   public static Map<String, String> holderParams;

    /**
     * 配置页面参数启动页面
     * @param context .
     * @param url 复杂参数
     *            eg. aaa=bbb&ddd=eee
     * */
    public static void startAppWebByUrlParams(Context context, String url) {
        if (url == null || url.length() == 0) {
            Toast.makeText(context, "参数为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, page=home&a=1&b yields page home and params {a=1}. The piece b has no
        // equals sign and is skipped. A value may itself contain equals signs, since only the
        // first one splits the pair.
        String[] urlGroups = url.split("&");
        Map<String, String> params = new HashMap<>();
        String page = null;

        for (String urlGroup : urlGroups) {
            int index = urlGroup.indexOf("=");
            if (index == -1) { // 没有等号就忽略这串字符串
                continue;
            }
            String key = urlGroup.substring(0, index);
            String value = urlGroup.substring(index + 1);

            // The page key selects the page and is not sent as a param. If page appears twice, the
            // last one wins, and repeated ordinary keys also keep their last value.
            if (key.equals("page")) {
                page = value;
            } else {
                params.put(key, value);
            }
        }
        if (page != null) {
            startAppWeb(context, page, params);
        } else {
            Toast.makeText(context, "未配置页面参数", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 启动应用H5  并进行一系列配置
     * @param holderPage 页面
     */
    public static void startAppWeb(Context context, String holderPage) {
        // Delegates with no extra params. holderPage must be non-null, because the three-argument
        // method calls equals on it first.
        startAppWeb(context, holderPage, null);
    }

    /**
     * 启动应用H5  并进行一系列配置
     * @param holderPage 页面
     * @param targetParams 页面的特殊参数
     */
    public static void startAppWeb(Context context, String holderPage, Map<String, String> targetParams) {
        // Only "work-teacher" needs READ_PHONE_STATE at runtime, and only on API 23+. Only an
        // Activity can ask for it; from elsewhere (a tapped notification) the page opens as it is.
        if (holderPage.equals("work-teacher") && Build.VERSION.SDK_INT >= 23 && context instanceof Activity) {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (result != PackageManager.PERMISSION_GRANTED) { //请求权限
                // The page and params are parked so that onRequestPermissionsResult can reopen the
                // same page once the user answers. The return keeps the page from opening before
                // then.
                WebStart.holderPage = holderPage;
                WebStart.holderParams = targetParams;
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS_WORK_TEACHER);
                return;
            }
        }

        // The page name goes into the URL as the page query value, and every other value goes to
        // NativeWebActivity in the params map.
        String url = FrameworkLibManager.getLibListener().getH5ServerAddr() + "?page=" + holderPage;
        Map<String, String> params = new HashMap<>();
        params.put("version", AppUtil.getAppVersionName(context));
        params.put("platform", "android");
        params.put("deviceNo", DeviceUtils.getDeviceId(context));
        params.put("deviceName",DeviceUtils.getDeviceModel());


        UserModel userInfo = UserPreferences.getUserInfo();
        ClazzModel classModel = UserPreferences.getSelectClass();
        // Without a stored user, no user, class, school or flag params are added, though the role
        // params below may still be.
        if (userInfo != null) {
            params.put("userId", userInfo.getRealUserId());
            params.put("token", userInfo.getToken());
            if (classModel != null) {
                params.put("clazzId", classModel.getClazzId());
                params.put("clazzName", classModel.getClazzName());
                params.put("gradeId", classModel.getGradeId());
                if (classModel.getHeadTeacherId() != null) {
                    // ifHead is 1 only when the selected class's head teacher id equals the user's
                    // real user id. A class with no head teacher id gets 0.
                    params.put("ifHead", classModel.getHeadTeacherId().equals(userInfo.getRealUserId()) ? "1" : "0");
                } else {
                    params.put("ifHead", "0");
                }
            }
            List<String> schoolIds = userInfo.getSchoolIds();
            if (schoolIds != null && schoolIds.size() > 0) {
                // Only the first school id is sent, and only when it is non-empty.
                String schoolId = schoolIds.get(0);
                if(!TextUtils.isEmpty(schoolId)){
                    params.put("schoolId", schoolId);
                }
            }
            params.put("ifPurchase", userInfo.isIf_purchase() ? "1": "0");
            params.put("ifVacate", userInfo.isIf_vacate() ? "1": "0");
        }


        UserRole CurrentRole = UserPreferences.getCurrentUserRole();
        if(CurrentRole != null){
            params.put("roleId", "" + CurrentRole.getRoleId());
            params.put("nurserySchool", RoleUtil.isNurserySchool(CurrentRole.getStageState()) ? "1" : "0");
        }


        // The target params are applied last, so they override any standard param with the same
        // key. For example, the clazzId that MessageActionUtil passes replaces the selected
        // class's id.
        if (targetParams != null) {
            Set<String> keys = targetParams.keySet();
            for (String key : keys) {
                params.put(key, targetParams.get(key));
            }
        }
        NativeWebActivity.actionStart(context, url, params);
    }

    /**
     * Must be called from the Activity's permission-result callback with its arguments unchanged.
     * Other request codes fall through the switch and are ignored.
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_WORK_TEACHER: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // holderPage is null when no request has been parked in this process, and then
                    // a grant opens nothing.
                    if (holderPage != null) {
                        startAppWeb(context, holderPage, holderParams);
                    }
                } else {
                    // A denial, or an empty result array as Android delivers for an interrupted
                    // request, shows a toast and leaves the parked page unopened.
                    Toast.makeText(context, "使用考勤功能，请先允许手机信息权限后继续。", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
