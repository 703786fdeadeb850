package com.galnotra.sdk.payment.iap;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.core.async.SimpleResultCallback;

/**
 * The in-app store service: the country of the store the game is published in.
 */
public class IapServiceFactory {
    private static final IapServiceFactory sInstance = new IapServiceFactory();

    public static IapServiceFactory getInstance() {
        return sInstance;
    }

    private IapServiceFactory() {
    }

    /**
     * Answers the store's country from the SDK's settings, "" when none is set.
     */
    public void getStoreCountryCode(SimpleResultCallback<String, String> callback) {
        String countryCode = SDKConfig.getConfigParams().getStoreCountry();
        callback.onSuccess(countryCode == null ? "" : countryCode);
    }
}
