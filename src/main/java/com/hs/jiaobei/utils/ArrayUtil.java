package com.hs.jiaobei.utils;

import java.util.List;

public class ArrayUtil {

    /**
     * null 或没有元素
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
