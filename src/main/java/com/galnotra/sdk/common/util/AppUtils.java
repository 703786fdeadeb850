package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    private static final String SDK_VERSION_NAME = "1.0.0";

    public static String getSDKVersionName(Context context) {
        return SDK_VERSION_NAME;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
