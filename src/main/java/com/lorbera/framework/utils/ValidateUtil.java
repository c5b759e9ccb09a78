/*
 * Static form checks that return booleans; mobile validation goes to Utils.isMobileNO.
 */
package com.lorbera.framework.utils;

import android.text.TextUtils;

/**
 * 登录、注册等表单校验。不通过时调用方显示的提示见 R.string.pwd_len_six、R.string.mimanumber
 */
public class ValidateUtil {

    public static boolean isEmpty(String str) {
        // TextUtils covers null and "", and trim covers input made only of whitespace.
        return TextUtils.isEmpty(str) || str.trim().length() == 0;
    }

    public static boolean validateMobileNO(String mobile) {
        return Utils.isMobileNO(mobile);
    }

    /**
     * 设置新密码：6-16 位字母或数字（R.string.mimanumber）
     */
    public static boolean validatePassword(String password) {
        // matches requires the whole string to fit the pattern: "abc123" passes, while "abc12" and
        // "abc_123" fail.
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * 登录：密码不少于 6 位（R.string.pwd_len_six）
     */
    public static boolean validatePasswordInLogin(String password) {
        // Only the length is checked, so six spaces pass.
        return password != null && password.length() >= 6;
    }
}
