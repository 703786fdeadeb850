package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;

import com.galnotra.sdk.common.util.ChannelUtil;

/**
 * The region-specific half of the SDK; LilithSDK creates the region's subclass.
 */
public class LilithSDKProxy {
    public void reportStart(Activity activity) {
    }

    public void startProtocolViewV2Confirm(Activity activity) {
    }

    public void initOAid(Context context, CommonResultCallback resultCallback) {
    }

    public String getForceUpdateUrl(String defaultUrl) {
        return ChannelUtil.getForceUpdateUrl(defaultUrl);
    }
}
