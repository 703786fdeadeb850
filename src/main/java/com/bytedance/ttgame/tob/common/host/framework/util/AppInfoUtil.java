/*
 * Reads a boolean flag from the app's manifest meta-data, defaulting to false.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    /** True when the manifest marks this build as a local test (meta-data osdk_local_test). */
    public static boolean isLocalTest(Context context) {
        // Any lookup failure, such as NameNotFoundException, yields false.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getBoolean also returns the false default when the key is missing or holds a
            // non-boolean value.
            return info.metaData != null && info.metaData.getBoolean("osdk_local_test", false);
        } catch (Exception e) {
            return false;
        }
    }
}
