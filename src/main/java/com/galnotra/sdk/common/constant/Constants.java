package com.galnotra.sdk.common.constant;

/**
 * Names the SDK shares between its parts.
 */
public class Constants {
    public interface SPConstants {
        /** SharedPreferences file of the account logged in last (old SDK versions) */
        String SP_NAME_LAST_ACCOUNT = "lilith_sdk_last_account";
    }
}
