package com.galnotra.sdk.base.pupauth;

public interface PupAuthNotifyCallback {
    void onReadyShow(String enterGameType);
}
