/*
 * Holds one Toast made by makeCommonText and shows it either where the platform places it or at
 * the screen's center.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The SDK's short messages to the user.
 */
public class CommonToast {
    private final Toast mToast;

    private CommonToast(Toast toast) {
        mToast = toast;
    }

    public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
        return new CommonToast(Toast.makeText(context, text, duration));
    }

    public void show() {
        mToast.show();
    }

    public void showAtCenter() {
        // The gravity stays on the held Toast, so a later show() also appears centered.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
