// Stand-in for ByteDance's AppLog SDK (not served): called members only.
package com.bytedance.applog;

import com.bytedance.applog.network.INetworkClient;

public class InitConfig {
    private final String aid;
    private final String channel;
    private INetworkClient networkClient;
    private UriConfig uriConfig;
    private boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() { return aid; }
    public String getChannel() { return channel; }
    public INetworkClient getNetworkClient() { return networkClient; }
    public UriConfig getUriConfig() { return uriConfig; }
    public boolean isAutoStart() { return autoStart; }

    public void setNetworkClient(INetworkClient client) { networkClient = client; }
    public void setUriConfig(UriConfig config) { uriConfig = config; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
    public void setEnablePlay(boolean enable) { }
    public void setAbEnable(boolean enable) { }
    public void setGaidEnabled(boolean enable) { }
    public void setMacEnable(boolean enable) { }
    public void setOperatorInfoEnabled(boolean enable) { }
    public void setImeiEnable(boolean enable) { }
    public void setSerialNumberEnable(boolean enable) { }
    public void setIccIdEnabled(boolean enable) { }
}
