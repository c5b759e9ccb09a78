/*
 * Stores the signed-in user's session data and app settings in shared preferences through
 * BasePreferences. Values written with BasePreferences.set are read back as JSON strings with
 * Gson. Profile, balance, class list and current role are also cached in static fields. Each of
 * their getters loads from storage only while its field is null, and its setter or remover updates
 * the field and storage together. Writing one of those keys by any other route leaves the cached
 * copy stale. The selected class, home menu and message-type lists are read from storage on every
 * call.
 */
package com.lorbera.user;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbera.framework.BasePreferences;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.HomeMenuModel;
import com.lorbera.user.model.MsgTypeModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.UserRole;

import java.lang.reflect.Type;
import java.util.List;

public class UserPreferences extends BasePreferences {

    private static UserModel userInfo;
    private static UserRole userRoleCurrent;

    public static int getHistoryPage() {
        return getPrefs().getInt("historyPage", 0);
    }
    public static void setHistoryPage(int value) {
        SharedPreferences.Editor ed = getPrefs().edit();
        ed.putInt("historyPage", value);
        submit(ed);
    }
    
    /**
     * Lazy load that caches only non-null results: while nothing is stored, every call reads
     * storage again.
     */
    public static String getUserBalance() {
        if (money == null)
            money = BasePreferences.get("user_money", null);

        return money ;
    }

    /**
     * Cached balance, kept in step with storage by setUserBalance.
     */
    private static String money;
    public static void setUserBalance(String value) {
        money = value;
        BasePreferences.set("user_money", value);
    }

    //基本信息

    public static UserModel getUserInfo() {
        // Loaded once; later calls return the same cached instance without re-reading storage.
        if (userInfo == null) {
            userInfo = BasePreferences.get("user_info", UserModel.class);
        }
        return userInfo;
    }
    public static void setUserInfo(UserModel value) {
        userInfo = value;
        BasePreferences.set("user_info", value);
    }

    /**
     * Clears cache and storage together; updateUserCommonParams then sees null and drops the
     * request token.
     */
    public static void removeUserInfo() {
        userInfo = null;
        BasePreferences.remove("user_info");
    }

    //账号密码
    public static String getUserPhone() {
        return getPrefs().getString("user_phone", null) ;
    }

    public static void setUserPhone(String phone) {
        SharedPreferences.Editor ed = getPrefs().edit();
        ed.putString("user_phone", phone);
        submit(ed);
    }

    /**
     * Cached class list, reset only by setClassList and removeClassList.
     */
    private static List<ClazzModel> classList;

    public static List<ClazzModel> getClassList() {
        // A cached list is returned even if the stored JSON was changed by another route.
        if (classList != null)
            return classList;

        // A missing key gives a null string, which Gson maps to a null list, so an empty store
        // returns null.
        String jsonStr = getPrefs().getString("class_list", null);

        try {
            Type listType = new TypeToken<List<ClazzModel>>() {
            }.getType();
            classList = new Gson().fromJson(jsonStr, listType);

            return classList;
        } catch (Exception e) {
            return null;
        }
    }
    public static void setClassList(List<ClazzModel> value) {
        classList = value;

        BasePreferences.set("class_list", value);
    }

    /**
     * Removes the selected class in the same edit, so no selection outlives the list it came from.
     */
    public static void removeClassList() {
        classList = null;
        SharedPreferences.Editor ed = getPrefs().edit();
        ed.remove("class_list");
        ed.remove("select_class");
        submit(ed);
    }

    /**
     * Not cached: each call reads and deserializes the stored selection again.
     */
    public static ClazzModel getSelectClass() {
        ClazzModel model = BasePreferences.get("select_class", ClazzModel.class);
        return model;
    }
    public static String getSelectClassId() {
        ClazzModel model = getSelectClass();
        if (model != null)
            return model.getClazzId();

        // Empty string instead of null when no class is selected, e.g. after removeClassList.
        return "";
    }
    public static void setSelectClass(ClazzModel value) {
        BasePreferences.set("select_class", value);
    }

    public static String getCurrentUserRoleId() {
        UserRole roleModel = getCurrentUserRole();
        if (roleModel != null)
            return roleModel.getRoleId();

        // Empty string instead of null when no role is stored.
        return "" ;
    }
    public static void setCurrentUserRole(UserRole value) {
        userRoleCurrent = value;
        BasePreferences.set("user_role_current", value);
    }

    /**
     * Same caching rule as getUserInfo: storage is read only while the cached role is null.
     */
    public static UserRole getCurrentUserRole() {
        if (userRoleCurrent == null)
            userRoleCurrent = BasePreferences.get("user_role_current", UserRole.class);

        return userRoleCurrent;
    }

    public static void removeCurrentUserRole() {
        userRoleCurrent = null;
        BasePreferences.remove("user_role_current");
    }

    /**
     * Saved under a key that does not name its content; renaming the key would lose passwords that
     * are already stored.
     */
    public static String getPassword() {
        return getPrefs().getString("aabbcc", null);
    }

    public static void setPassword(String password) {
        SharedPreferences.Editor ed = getPrefs().edit();
        ed.putString("aabbcc", password);
        submit(ed);
    }

    //登录验证码
    public static long getAuthCodeSendTime() {
        // Returns 0 when no send time was ever stored or after removeAuthCodeSendTime.
        return getPrefs().getLong("auth_code_send_time", 0);
    }

    public static void setAuthCodeSendTime(long value) {
        SharedPreferences.Editor ed = getPrefs().edit();
        ed.putLong("auth_code_send_time", value);
        submit(ed);
    }

    public static void removeAuthCodeSendTime() {
        // Written through the raw editor but removed through BasePreferences, using the same key.
        BasePreferences.remove("auth_code_send_time");
    }

    //首页菜单列表
    public static List<HomeMenuModel> getHomeMenuList() {
        // Parsed on every call; returns null when the key is absent or the JSON fails to parse.
        String jsonStr = getPrefs().getString("home_menu_list", null);

        try {
            Type listType = new TypeToken<List<HomeMenuModel>>() {
            }.getType();
            List<HomeMenuModel> list = new Gson().fromJson(jsonStr, listType);
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public static void setHomeMenuList(List<HomeMenuModel> value) {
        BasePreferences.set("home_menu_list", value);
    }

    public static void removeHomeMenuList() {
        SharedPreferences.Editor ed = getPrefs().edit();
        ed.remove("home_menu_list");
        submit(ed);
    }

    public static List<MsgTypeModel> getMsgTypeList() {
        // Same parsing and null rules as getHomeMenuList, under a key of its own.
        String jsonStr = getPrefs().getString("user_msg_type", null);
        try {
            Type listType = new TypeToken<List<MsgTypeModel>>() {
            }.getType();
            List<MsgTypeModel> list = new Gson().fromJson(jsonStr, listType);

            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public static void setMsgTypeList(List<MsgTypeModel> value) {
        BasePreferences.set("user_msg_type", value);
    }

    public static void setNewsFontSize(int value) {
        SharedPreferences.Editor ed = getPrefs().edit();
        ed.putInt("news_font_size", value);
        submit(ed);
    }

    public static int getNewsFontSize() {
        // Returns 0 when no size was ever saved.
        return getPrefs().getInt("news_font_size", 0);
    }


}
