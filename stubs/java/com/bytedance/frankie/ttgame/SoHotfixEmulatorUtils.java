// Stand-in for the hotfix's native helper on emulators (not served): natives in stubs/native/frankie_sh_util.c.
package com.bytedance.frankie.ttgame;

public class SoHotfixEmulatorUtils {
    public static native boolean initEmulator();

    public static native void lockEmulatorDlMutex();

    public static native void unLockEmulatorDlMutex();
}
