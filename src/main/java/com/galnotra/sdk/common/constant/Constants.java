package com.galnotra.sdk.common.constant;

import android.content.Context;

/**
 * Names the SDK shares between its parts.
 */
public class Constants {
    public interface SPConstants {
        /** SharedPreferences file of the account logged in last (old SDK versions) */
        String SP_NAME_LAST_ACCOUNT = "lilith_sdk_last_account";
    }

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
