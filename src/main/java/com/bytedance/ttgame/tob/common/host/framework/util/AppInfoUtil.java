package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {
    private static final String META_LOCAL_TEST = "osdk_local_test";

    /** True when the manifest's meta-data marks a local test package. */
    public static boolean isLocalTest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(META_LOCAL_TEST, false);
        } catch (Throwable e) {
            return false;
        }
    }
}
