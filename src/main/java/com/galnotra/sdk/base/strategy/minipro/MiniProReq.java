package com.galnotra.sdk.base.strategy.minipro;

/**
 * A request to open a WeChat mini-program.
 */
public class MiniProReq {
    public final String userName;
    public final String path;
    public final String type;
    public final String channelInfo;

    public MiniProReq(String userName, String path, String type, String channelInfo) {
        this.userName = userName;
        this.path = path;
        this.type = type;
        this.channelInfo = channelInfo;
    }
}
