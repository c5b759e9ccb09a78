/*
 * Keeps a static map of shared request parameters; adding a key again replaces its earlier value.
 */
package com.lorbera.framework.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共参数
 */
public class RequestEntityBuilder {

    private static final Map<String, String> commonParams = new HashMap<>();

    public static void addCommonParams(String key, String value) {
        commonParams.put(key, value);
    }

    public static void removeCommonParams(String key) {
        commonParams.remove(key);
    }
}
