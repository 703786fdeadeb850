package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Looks at the activity's task and opens the app's launcher page.
 */
public class ActivityUtil {

    /**
     * The number of activities in the activity's task; when the system doesn't tell, 1 for the
     * task's root and 2 otherwise.
     */
    public static int getActivityNumber(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (ActivityManager.AppTask task : manager.getAppTasks()) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (info != null && info.taskId == activity.getTaskId()) {
                    return info.numActivities;
                }
            }
        }
        return activity.isTaskRoot() ? 1 : 2;
    }

    public static void launchMainActivity(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
