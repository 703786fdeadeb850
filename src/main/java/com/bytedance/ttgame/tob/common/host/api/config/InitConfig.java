package com.bytedance.ttgame.tob.common.host.api.config;

/**
 * What the game passes at init: package channel and tag, cloud-game info.
 */
public class InitConfig {
    private CloudGameInfo cloudGameInfo;
    private String packageChannel;
    private String packageTag;

    public CloudGameInfo getCloudGameInfo() {
        return cloudGameInfo;
    }

    public String getPackageChannel() {
        return packageChannel;
    }

    public String getPackageTag() {
        return packageTag;
    }
}
