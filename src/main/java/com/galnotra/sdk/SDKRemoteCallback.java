package com.galnotra.sdk;

import android.os.Bundle;

/**
 * The game-facing form of {@link com.galnotra.sdk.base.service.SDKRemoteCallback}: the SDK's
 * answer is handed on to {@link #onCallback}.
 */
public abstract class SDKRemoteCallback implements com.galnotra.sdk.base.service.SDKRemoteCallback {

    @Override
    public final void onResult(boolean status, int errCode, Bundle bundle) {
        onCallback(status, errCode, bundle);
    }

    public abstract void onCallback(boolean success, int errCode, Bundle bundle);
}
