package com.galnotra.sdk.base.config;

import com.galnotra.sdk.common.constant.CommonSwitchType;

/**
 * Answers whether one of the SDK's common switches is on.
 */
public class CommonSwitchManager {

    public static boolean commonSwitchValid(CommonSwitchType type) {
        return type == CommonSwitchType.TYPE_DEBUG && SDKConfig.isDebug();
    }
}
