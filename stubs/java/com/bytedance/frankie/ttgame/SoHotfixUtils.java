// Stand-in for the hotfix's native helper (not served): natives in stubs/native/frankie_sh_util.c.
package com.bytedance.frankie.ttgame;

public class SoHotfixUtils {
    public static native boolean init();

    public static native void lockDlMutex();

    public static native void unLockDlMutex();

    public static native String[] getLoadedSo();

    public static native String[] getLoadedSoFromMaps();

    public static native String getCurrentHostAbi();
}
