package com.galnotra.sdk.common.constant;

import android.content.Context;

/**
 * The SDK's constants, grouped by use.
 */
public class Constants {

    /**
     * The SDK's result broadcast (extra "type": 5 the cashier's pay result, 11 the user's points
     * after a purchase), sent within the app's own package.
     */
    public static class BroadcastConstants {
        public static String getRequiredAction(Context context) {
            return context.getPackageName() + ".sdk.action.RESULT";
        }
    }
}
