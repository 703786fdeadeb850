package com.bytedance.ttgame.tob.common.host.api.config;

/** What the game passes at init: its package channel and tag, and the cloud-game info if any. */
public class HostInitConfig {
    private final String packageChannel;
    private final String packageTag;
    private final CloudGameInfo cloudGameInfo;

    public HostInitConfig(String packageChannel, String packageTag, CloudGameInfo cloudGameInfo) {
        this.packageChannel = packageChannel;
        this.packageTag = packageTag;
        this.cloudGameInfo = cloudGameInfo;
    }

    public CloudGameInfo getCloudGameInfo() { return cloudGameInfo; }
    public String getPackageChannel() { return packageChannel; }
    public String getPackageTag() { return packageTag; }
}
