/*
 * Stores strings in the private SharedPreferences file osdk_cached_data through CommonCoreData's
 * application context, so CommonCoreData.init must have run first. putString writes with apply,
 * which writes to disk asynchronously. getString returns null for a missing key.
 */
package com.bytedance.ttgame.tob.common.host.framework.cache;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

/**
 * Small values the host keeps across launches.
 */
public final class CachedDataUtils {
    private static final String FILE = "osdk_cached_data";

    private CachedDataUtils() {
    }

    public static void putString(String key, String value) {
        CommonCoreData.getInstance().getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return CommonCoreData.getInstance().getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
