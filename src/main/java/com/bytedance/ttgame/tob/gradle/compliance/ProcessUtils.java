/*
 * Detects the main process by matching the current process name against the package name; a null
 * process name counts as the main process.
 */
package com.bytedance.ttgame.tob.gradle.compliance;

import android.app.Application;
import android.content.Context;

public class ProcessUtils {
    public static String getCurProcessName(Context context) {
        String name = Application.getProcessName();
        return name != null ? name : context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurProcessName(context));
    }
}
