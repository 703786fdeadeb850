package com.galnotra.sdk.common.util;

import java.util.HashMap;
import java.util.Map;

public class ReportUtil {
    /**
     * Pairs an array of key, value, key, value... into a map; a last key without a value is
     * dropped.
     */
    public static Map<String, String> createParameterMapFromArray(String[] params) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; params != null && i + 1 < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return map;
    }
}
