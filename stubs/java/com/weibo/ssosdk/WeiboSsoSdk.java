// Stand-in for the Weibo SDK's visitor sign-in (the served class loads a native library and registers the device on Weibo's server): issues the visitor id on this device.
package com.weibo.ssosdk;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WeiboSsoSdk {

    private static WeiboSsoSdkConfig config;
    private static WeiboSsoSdk sInstance;
    private VisitorLoginInfo mVisitorLoginInfo;

    public static synchronized boolean initConfig(WeiboSsoSdkConfig sdkConfig) {
        if (sdkConfig == null || !sdkConfig.verify() || config != null) {
            return false;
        }
        config = sdkConfig;
        return true;
    }

    public static synchronized WeiboSsoSdk getInstance() {
        if (sInstance == null) {
            sInstance = new WeiboSsoSdk();
        }
        return sInstance;
    }

    /**
     * The visitor id is made from the app key and the app's package, the same on every call.
     */
    public synchronized void visitorLogin(VisitorLoginListener listener) {
        if (mVisitorLoginInfo == null) {
            String seed = config.getAppKey(false) + "/" + config.getApplicationContext().getPackageName();
            mVisitorLoginInfo = new VisitorLoginInfo(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
        }
        listener.handler(mVisitorLoginInfo);
    }

    public static final class VisitorLoginInfo {
        private final String mAid;

        VisitorLoginInfo(String aid) {
            mAid = aid;
        }

        public String getAid() {
            return mAid;
        }
    }
}
