package com.solravik.igame;

/**
 * State of the game platform that the SDK bridge writes.
 */
public class IPlatform {
    public static boolean mSdkInited = false;
    public static boolean mMainland = false;
    public static boolean launchPupAuth = false;
}
