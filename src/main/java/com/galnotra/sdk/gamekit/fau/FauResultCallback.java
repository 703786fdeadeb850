/*
 * Receives an upload's progress and its final result.
 */
package com.galnotra.sdk.gamekit.fau;

public interface FauResultCallback {
    void onResult(boolean success, int errCode, String errMsg);

    void onProgress(float progress);
}
