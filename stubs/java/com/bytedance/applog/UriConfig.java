// Stand-in for ByteDance AppLog's server addresses (not served): holds what it is given.
package com.bytedance.applog;

public class UriConfig {
    private String registerUri;
    private String activeUri;
    private String[] sendUris;

    public String getRegisterUri() {
        return registerUri;
    }

    public String getActiveUri() {
        return activeUri;
    }

    public String[] getSendUris() {
        return sendUris;
    }

    public static class Builder {
        private final UriConfig config = new UriConfig();

        public Builder setRegisterUri(String uri) {
            config.registerUri = uri;
            return this;
        }

        public Builder setActiveUri(String uri) {
            config.activeUri = uri;
            return this;
        }

        public Builder setSendUris(String[] uris) {
            config.sendUris = uris;
            return this;
        }

        public Builder setProfileUri(String uri) {
            return this;
        }

        public Builder setSettingUri(String uri) {
            return this;
        }

        public Builder setAbUri(String uri) {
            return this;
        }

        public Builder setALinkAttributionUri(String uri) {
            return this;
        }

        public Builder setALinkQueryUri(String uri) {
            return this;
        }

        public UriConfig build() {
            return config;
        }
    }
}
