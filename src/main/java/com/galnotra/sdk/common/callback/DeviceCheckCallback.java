/*
 * Callback that receives a single integer score from a device check.
 */
package com.galnotra.sdk.common.callback;

public interface DeviceCheckCallback {
    void checkScore(int score);
}
