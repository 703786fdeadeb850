/*
 * Reports either a successful initialization or a failure with its error message.
 */
package com.galnotra.sdk.common.callback;

public interface ParkInitCallback {
    void initSuccess();

    void initFail(String error);
}
