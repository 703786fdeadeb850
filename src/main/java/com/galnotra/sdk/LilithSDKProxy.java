package com.galnotra.sdk;

import android.app.Activity;

/**
 * The region-specific half of the SDK; LilithSDK creates the region's subclass.
 */
public class LilithSDKProxy {
    public void reportStart(Activity activity) {
    }

    public void startProtocolViewV2Confirm(Activity activity) {
    }

    public String getForceUpdateUrl(String defaultUrl) {
        return defaultUrl;
    }
}
