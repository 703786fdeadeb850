/*
 * Result of an emulator check: a verdict with a brand, or a failure code and message.
 */
package com.bytedance.frankie.emulator;

public interface EmulatorCheckCallback {
    void onSuccess(boolean isEmulator, String brand);

    void onFailed(int code, String message);
}
