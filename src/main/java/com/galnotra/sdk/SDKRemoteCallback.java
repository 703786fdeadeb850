package com.galnotra.sdk;

import android.os.Bundle;

public interface SDKRemoteCallback {
    void onCallback(boolean success, int errCode, Bundle bundle);
}
