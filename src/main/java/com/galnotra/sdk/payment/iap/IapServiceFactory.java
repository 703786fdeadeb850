package com.galnotra.sdk.payment.iap;

import com.galnotra.sdk.core.async.SimpleResultCallback;

public class IapServiceFactory {
    private static final IapServiceFactory sInstance = new IapServiceFactory();

    public static IapServiceFactory getInstance() {
        return sInstance;
    }

    public void getStoreCountryCode(SimpleResultCallback<String, String> callback) {
    }
}
