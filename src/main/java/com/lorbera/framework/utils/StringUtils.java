/*
 * Null-tolerant emptiness checks and splitting of comma lists.
 */
package com.lorbera.framework.utils;

import java.util.ArrayList;

public class StringUtils {

    /**
     * null 或 ""
     */
    public static boolean isStringEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null 或只有空白字符
     */
    public static boolean isBlank(String str) {
        // trim removes every character up to a space, so tabs and newlines alone also count as
        // blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 按英文逗号拆分，去掉空项；str 为空时返回空列表
     */
    public static ArrayList<String> stringToArrayList(String str) {
        ArrayList<String> list = new ArrayList<>();
        if (str != null) {
            // Example: " a, ,b,," splits into " a", " " and "b" because trailing empty parts are
            // dropped, and the loop keeps "a" and "b". An empty string gives an empty list.
            for (String item : str.split(",")) {
                if (item.trim().length() > 0) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
