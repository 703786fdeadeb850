package com.galnotra.sdk.common.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ReportUtil {
    private static final String SP_OAID = "oaid";

    public static void putOaId(Context context, String oaid) {
        SPUtil.put(SP_OAID, oaid);
    }

    public static String getOaIdFromSp(Context context) {
        return SPUtil.getString(SP_OAID, "");
    }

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
