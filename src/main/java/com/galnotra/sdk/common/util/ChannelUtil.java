package com.galnotra.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The package's channels: update URLs, the ad channels its settings split it away from, and the
 * channel that its channel SDK read from the APK.
 */
public class ChannelUtil {
    private static final String SP_DAP_CHANNEL = "dap_channel";

    /** The update URL that the settings' forceUpdateUrls give the package's saved channel, else defaultUrl. */
    public static String getForceUpdateUrl(String defaultUrl) {
        Map<String, String> urls = SDKConfig.getConfigParams().getForceUpdateUrls();
        String channelUrl = urls == null ? null : urls.get(SPUtil.getString(SP_DAP_CHANNEL, ""));
        return TextUtils.isEmpty(channelUrl) ? defaultUrl : channelUrl;
    }

    /** True when the settings' channelFilter names this ad channel. */
    public static boolean isFilter(String channel) {
        List<String> filter = SDKConfig.getConfigParams().getChannelFilter();
        return filter != null && filter.contains(channel);
    }

    public static void saveChannelInfo(Context context, String channel) {
        if (!TextUtils.isEmpty(channel)) {
            SPUtil.put(SP_DAP_CHANNEL, channel);
        }
    }

    public static Map<String, String> getDapInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        String channel = SPUtil.getString(SP_DAP_CHANNEL, "");
        if (!TextUtils.isEmpty(channel)) {
            info.put(SP_DAP_CHANNEL, channel);
        }
        return info;
    }
}
