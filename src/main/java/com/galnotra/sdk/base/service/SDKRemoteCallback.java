package com.galnotra.sdk.base.service;

import android.os.Bundle;

/**
 * Answers a request that was handed on to another page (share, third-party actions).
 */
public interface SDKRemoteCallback {

    void onResult(boolean status, int errCode, Bundle bundle);
}
