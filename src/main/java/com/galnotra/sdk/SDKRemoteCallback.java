package com.galnotra.sdk;

import android.os.Bundle;

/**
 * The game-facing form of {@link com.galnotra.sdk.base.service.SDKRemoteCallback}: the SDK's
 * answer is handed on to {@link #onCallback}.
 */
public interface SDKRemoteCallback extends com.galnotra.sdk.base.service.SDKRemoteCallback {
    void onCallback(boolean success, int errCode, Bundle bundle);

    @Override
    default void onResult(boolean status, int errCode, Bundle bundle) {
        onCallback(status, errCode, bundle);
    }
}
