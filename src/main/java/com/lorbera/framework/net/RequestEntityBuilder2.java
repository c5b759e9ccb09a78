/*
 * Merges the shared parameters with the per-call ones into a new map whose values are all strings,
 * dropping any null values.
 */
package com.lorbera.framework.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数：把参数转为字符串，并带上公共参数
 */
public class RequestEntityBuilder2 {

    private static final Map<String, String> commonParams = new HashMap<>();

    public static void addCommonParams(String key, String value) {
        commonParams.put(key, value);
    }

    public static void removeCommonParams(String key) {
        commonParams.remove(key);
    }

    /**
     * 返回新的可修改的 Map；值为 null 的参数不发送
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> build(Map<String, ?> params) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            if (entry.getValue() != null) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        // Per-call entries go in after the shared ones, so a caller's key wins; values pass
        // through String.valueOf, e.g. 3 becomes "3".
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Unchecked cast: every value is a String, so V should be String or Object.
        return (Map<String, V>) result;
    }
}
