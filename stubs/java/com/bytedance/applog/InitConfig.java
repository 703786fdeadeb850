// Stand-in for ByteDance AppLog's init config (not served): holds what it is given.
package com.bytedance.applog;

public class InitConfig {
    private final String aid;
    private final String channel;
    private boolean imeiEnable;
    private int uriConfig;
    private boolean enablePlay;
    private boolean autoTrack;
    private boolean logEnable;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public void setImeiEnable(boolean enable) {
        imeiEnable = enable;
    }

    public void setUriConfig(int config) {
        uriConfig = config;
    }

    public void setEnablePlay(boolean enable) {
        enablePlay = enable;
    }

    public void setAutoTrackEnabled(boolean enable) {
        autoTrack = enable;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }
}
