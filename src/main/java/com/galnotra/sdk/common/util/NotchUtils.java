/*
 * Looks up the platform's status_bar_height dimension by name and returns its size in pixels, or 0
 * when no such resource exists.
 */
package com.galnotra.sdk.common.util;

import android.app.Activity;

/**
 * Screen cut-out and status bar measures.
 */
public class NotchUtils {
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
