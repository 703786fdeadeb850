/*
 * Static helpers, callable from Java, over Android system services: clipboard text write and read,
 * a one-second vibration chosen by API level, the build device name, and a package check. Each one
 * fetches its service from the given context. A missing service, or a caught exception, becomes a
 * no-op or a default value.
 */
package com.galnotra.sdk.webkit.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

object SystemUtils {

    /* 复制到剪切板 */
    @JvmStatic
    fun setClipboardData(context: Context, text: String?) {
        try {
            // A failed cast leaves cManager null, so the safe call below skips the write without
            // any error.
            val cManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val data = ClipData.newPlainText("text", text)
            cManager?.setPrimaryClip(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* 读取剪切板 text */
    @JvmStatic
    fun getClipboardData(context: Context): String {
        var clipText: String = ""
        try {
            val cManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (cManager == null || !cManager.hasPrimaryClip()) {
                return clipText
            }
            val cData: ClipData? = cManager.primaryClip
            // Only the first item is read. A non-text item has null text and gives an empty
            // result, and any exception, such as a clip with no items, leaves the empty default.
            val item: ClipData.Item? = cData?.getItemAt(0)
            clipText = item?.text?.toString() ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return clipText
    }

    // 震动手机
    @JvmStatic
    fun vibrate(context: Context) {
        // 获取振动器实例
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // API 31 and later reach the vibrator through VibratorManager, API 26 to 30 use
            // Vibrator with a VibrationEffect, and older versions use the deprecated duration
            // call. Each path asks for 1000 ms, and the effect paths use amplitude 100 on the 1 to
            // 255 scale.
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
            vibratorManager?.defaultVibrator?.vibrate(VibrationEffect.createOneShot(1000, 100))
        } else {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationEffect.createOneShot(1000, 100))
            } else {
                // 震动一秒钟
                @Suppress("DEPRECATION")
                vibrator?.vibrate(1000)
            }
        }
    }

    /**
     * 获取用户设备名称
     */
    @JvmStatic
    fun getUserDeviceName(): String {
        return try {
            // Build.DEVICE is the build's device code name, not a name the user set.
            Build.DEVICE
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        packageName ?: return false
        return try {
            // getPackageInfo throws when the package cannot be found, so the catch returns false.
            // A null context also gives false.
            val packageInfo = context?.packageManager?.getPackageInfo(packageName, 0)
            packageInfo != null
        } catch (e: Exception) {
            Log.d("SystemUtils", "$packageName isPackageInstalled: false ${e.message}")
            false
        }
    }
}
