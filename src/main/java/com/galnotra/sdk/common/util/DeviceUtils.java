/*
 * Collects the device's identity and emulator signs for the SDK. getDeviceId makes a random UUID
 * on its first call and stores it through SPUtil, so later calls return the same value while that
 * preference is kept. isEmulator and deviceCheck both use emulatorBuildSigns, which counts matches
 * in the Build constants. isEmulator only asks whether any check matches. deviceCheck weights the
 * matches, adds file, sensor and Bluetooth checks, and passes the total to the callback.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;

import com.galnotra.sdk.common.callback.DeviceCheckCallback;
import com.galnotra.sdk.webkit.utils.SystemUtils;

import java.io.File;
import java.util.UUID;

public class DeviceUtils {
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Any one of these paths adds 15 to deviceCheck's score, and a second or third path adds
     * nothing more.
     */
    private static final String[] QEMU_FILES = {"/dev/qemu_pipe", "/dev/socket/qemud", "/system/bin/qemu-props",
            "/system/lib/libc_malloc_debug_qemu.so"};

    /**
     * The SDK's id of this device: made once and kept in the SDK's preferences.
     */
    public static String getDeviceId(Context context) {
        String id = SPUtil.getString(KEY_DEVICE_ID, "");
        // An empty default marks the first call, when no id has been stored yet.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SPUtil.put(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.getString returns null when the setting has no value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUserDeviceName() {
        return SystemUtils.getUserDeviceName();
    }

    public static boolean isEmulator() {
        // True when at least one of the five build checks matches; the file, sensor and Bluetooth
        // checks in deviceCheck play no part here.
        return emulatorBuildSigns() > 0;
    }

    public static boolean isHarmonyOS() {
        try {
            // The class is looked up by reflection so this runs on devices without it; a missing
            // class or method, or any other failure, gives false.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            // invoke(null) calls a static method; String.valueOf turns a null result into the text
            // "null", which does not match.
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(null)));
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getDeviceAbi() {
        // The first entry is the device's preferred ABI; the result is empty when the list is
        // empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * Scores how much the device looks like an emulator, 0 (none of the signs) to 100: 15 for each
     * emulator sign in the build's identity, 15 for QEMU's files, 5 each for a missing light sensor
     * and missing Bluetooth.
     */
    public static void deviceCheck(Context context, DeviceCheckCallback callback) {
        // Each build sign is worth 15, up to 75 for all five. Example: an image matching
        // fingerprint, model, hardware and product gives 60, plus 15 for a QEMU file, 5 for no
        // light sensor and 5 for no Bluetooth, for 85.
        int score = emulatorBuildSigns() * 15;
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                score += 15;
                // The break caps the file check at 15.
                break;
            }
        }
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service scores the same as a missing light sensor.
        if (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
            score += 5;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            score += 5;
        }
        // The score is delivered on the caller's thread before this method returns.
        callback.checkScore(score);
    }

    /**
     * Each of the five checks adds at most one, however many of its alternatives match, so the
     * result is 0 to 5. The checks are case-sensitive: a model containing "emulator" in lower case
     * does not count.
     */
    private static int emulatorBuildSigns() {
        int signs = 0;
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")) {
            signs++;
        }
        if (Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")) {
            signs++;
        }
        if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE) || Build.HARDWARE.contains("vbox")) {
            signs++;
        }
        if (Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("vbox")) {
            signs++;
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            signs++;
        }
        return signs;
    }
}
