package com.bytedance.ttgame.tob.common.host.framework.cache;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

/** The host's cache of server data, kept in its own preferences file. */
public class CachedDataUtils {
    private static final String SP_NAME = "osdk_cached_data";

    public static void putString(String key, String value) {
        CommonCoreData.getInstance().getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return CommonCoreData.getInstance().getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
