package com.galnotra.sdk.base.pupauth;

/**
 * Told when the minor-protection screen is to be shown; enterGameType is the server's reason.
 */
public interface PupAuthNotifyCallback {
    void onReadyShow(String enterGameType);
}
