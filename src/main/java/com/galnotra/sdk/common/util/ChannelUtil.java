package com.galnotra.sdk.common.util;

import com.galnotra.sdk.base.config.SDKConfig;

import java.util.Map;

public class ChannelUtil {
    /** The update URL that the settings' forceUpdateUrls give this key, or null when they give none. */
    public static String getForceUpdateUrl(String forceKey) {
        Map<String, String> urls = SDKConfig.getConfigParams().getForceUpdateUrls();
        return urls == null ? null : urls.get(forceKey);
    }
}
