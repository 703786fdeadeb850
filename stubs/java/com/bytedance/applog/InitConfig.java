// Stand-in for ByteDance AppLog's init config (not served): holds what it is given.
package com.bytedance.applog;

import com.bytedance.applog.network.INetworkClient;

public class InitConfig {
    private final String aid;
    private final String channel;
    private INetworkClient networkClient;
    private UriConfig uriConfig;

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

    public INetworkClient getNetworkClient() {
        return networkClient;
    }

    public void setNetworkClient(INetworkClient client) {
        networkClient = client;
    }

    public UriConfig getUriConfig() {
        return uriConfig;
    }

    public void setUriConfig(UriConfig config) {
        uriConfig = config;
    }

    // Collection switches: this stand-in collects none of these device identifiers.
    public void setEnablePlay(boolean enable) {
    }

    public void setAbEnable(boolean enable) {
    }

    public void setAutoStart(boolean enable) {
    }

    public void setGaidEnabled(boolean enable) {
    }

    public void setMacEnable(boolean enable) {
    }

    public void setOperatorInfoEnabled(boolean enable) {
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setSerialNumberEnable(boolean enable) {
    }

    public void setIccIdEnabled(boolean enable) {
    }

    // Settings of the attribution reporters' use: server region, auto-tracking, logging.
    public void setUriConfig(int region) {
    }

    public void setAutoTrackEnabled(boolean enable) {
    }

    public void setLogEnable(boolean enable) {
    }
}
