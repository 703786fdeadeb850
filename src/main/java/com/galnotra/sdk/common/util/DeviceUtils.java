package com.galnotra.sdk.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.galnotra.sdk.common.callback.DeviceCheckCallback;
import com.galnotra.sdk.webkit.utils.SystemUtils;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUserDeviceName() {
        return SystemUtils.getUserDeviceName();
    }

    public static boolean isEmulator() {
        return false;
    }

    public static boolean isHarmonyOS() {
        return false;
    }

    public static String getDeviceAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static void deviceCheck(Context context, DeviceCheckCallback callback) {
    }
}
