package com.galnotra.sdk.gamekit.fau;

/**
 * The file upload service.
 */
public class FauKitServiceFactory {
    private static final FauKitServiceFactory sInstance = new FauKitServiceFactory();

    public static FauKitServiceFactory getInstance() {
        return sInstance;
    }

    public void uploadFile(String path, long thumbOverlayOpacity, FauResultCallback callback) {
    }
}
