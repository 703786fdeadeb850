/*
 * Read-only snapshot of device and application identity values. The constructor takes all nine
 * values at once, and each getter returns one of them unchanged.
 */
package com.galnotra.sdk.base.model;

/**
 * The application's and device's identity, as the SDK exports it to the game.
 */
public class ExportApplicationInfo {
    private String androidId;
    private String googleAid;
    private String os;
    private String osVersion;
    private String deviceModel;
    private String appID;
    private String packageName;
    private String gameID;
    private String channel;

    /**
     * The arguments are all Strings and are stored by position with no checks. Swapping two
     * arguments at a call site is not caught.
     */
    public ExportApplicationInfo(String androidId, String googleAid, String os, String osVersion, String deviceModel,
                                 String appID, String packageName, String gameID, String channel) {
        this.androidId = androidId;
        this.googleAid = googleAid;
        this.os = os;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.appID = appID;
        this.packageName = packageName;
        this.gameID = gameID;
        this.channel = channel;
    }

    /**
     * No setters exist, so these values stay fixed for the object's lifetime.
     */
    public String getAndroidId() { return androidId; }
    public String getGoogleAid() { return googleAid; }
    public String getOs() { return os; }
    public String getOsVersion() { return osVersion; }
    public String getDeviceModel() { return deviceModel; }
    public String getAppID() { return appID; }
    public String getPackageName() { return packageName; }
    public String getGameID() { return gameID; }
    public String getChannel() { return channel; }
}
