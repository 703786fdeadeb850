/*
 * Reads app facts from the package manager: the label, the version code and whether a package is
 * installed. The SDK version is a fixed string whatever the context is.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galnotra.sdk.webkit.utils.SystemUtils;

public class AppUtils {
    private static final String SDK_VERSION_NAME = "1.0.0";

    public static String getSDKVersionName(Context context) {
        return SDK_VERSION_NAME;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static int getVersionCode(Context context) {
        try {
            // A package name that cannot be found yields 0 instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return SystemUtils.INSTANCE.isPackageInstalled(context, packageName);
    }
}
