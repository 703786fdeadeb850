/*
 * Reads and writes the SDK's values in one private preferences file, which every call fetches
 * through SDKConfig.getContext(). Writes use apply, which updates memory at once and saves to disk
 * in the background, so a read right after a put sees the new value.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.config.SDKConfig;

/**
 * The SDK's preferences, in one file.
 */
public class SPUtil {
    private static final String SP_NAME = "lilith_sdk_sp";

    private static SharedPreferences sp() {
        return SDKConfig.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
