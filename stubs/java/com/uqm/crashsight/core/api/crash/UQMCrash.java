// Stand-in for the CrashSight SDK's UQMCrash (not served): records the settings it is given; nothing is uploaded.
package com.uqm.crashsight.core.api.crash;

public class UQMCrash {
    public static boolean debugMode;
    public static String serverUrl;
    public static boolean enableGetPackageInfo = true;
    public static String appVersion;
    public static String appId;
    public static String userId;

    public static void configDebugModeBeforeInit(boolean debug) {
        debugMode = debug;
    }

    public static void configCrashServerUrlBeforeInit(String url) {
        serverUrl = url;
    }

    public static void setEnableGetPackageInfo(boolean enable) {
        enableGetPackageInfo = enable;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    /**
     * Only stores the id; CrashSight's own init also starts capturing crashes.
     */
    public static void initWithAppId(String id) {
        appId = id;
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
