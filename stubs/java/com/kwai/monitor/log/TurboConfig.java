// Stand-in for the Kuaishou Turbo SDK's config (not served): holds what the builder is given.
package com.kwai.monitor.log;

import android.app.Application;

public class TurboConfig {
    final String appId;
    final String appName;
    final String channel;
    final boolean debug;

    private TurboConfig(TurboConfigBuilder b) {
        appId = b.appId;
        appName = b.appName;
        channel = b.channel;
        debug = b.debug;
    }

    public static class TurboConfigBuilder {
        private String appId;
        private String appName;
        private String channel;
        private boolean debug;

        public static TurboConfigBuilder create(Application application) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(this);
        }
    }
}
