package com.bytedance.ttgame.tob.common.host.api.config;

import com.google.gson.annotations.SerializedName;

/** The host's settings, from the app's assets/config.json. */
public class HostConfig {
    @SerializedName("app_id")
    private String appId = "";
    @SerializedName("osdk_type")
    private String osdkType;
    @SerializedName("union_mode")
    private int unionMode = 100;
    @SerializedName("skip_module_check")
    private boolean skipModuleCheck;
    @SerializedName("screen_orientation")
    private Object screenOrientation;
    @SerializedName("osdk_pkg_type")
    private Integer osdkPkgType;
    @SerializedName("debug_mode")
    private Boolean debugMode;
    @SerializedName("package_channel")
    private String packageChannel;
    @SerializedName("env")
    private String env;
    /** Where the host's servers (init switches, AppLog, patches) answer. */
    @SerializedName("server_url")
    private String serverUrl = "";

    public String getAppId() { return appId; }
    public String getOsdkType() { return osdkType; }
    public int getUnionMode() { return unionMode; }
    public boolean getSkipModuleCheck() { return skipModuleCheck; }
    public Object getScreenOrientation() { return screenOrientation; }
    public Integer getOsdkPkgType() { return osdkPkgType; }
    public Boolean getDebugMode() { return debugMode; }
    public String getPackageChannel() { return packageChannel; }
    public String getEnv() { return env; }
    public String getServerUrl() { return serverUrl; }
}
