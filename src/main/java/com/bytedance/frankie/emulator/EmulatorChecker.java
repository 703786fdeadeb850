/*
 * Runs an emulator check and reports the result through the callback it is given.
 */
package com.bytedance.frankie.emulator;

public interface EmulatorChecker {
    void checkEmulator(EmulatorCheckCallback callback);
}
