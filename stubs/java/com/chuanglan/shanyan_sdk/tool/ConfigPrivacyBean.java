// Stand-in for the carrier one-key login SDK (not served): one agreement named on the auth page.
package com.chuanglan.shanyan_sdk.tool;

public class ConfigPrivacyBean {
    final String name;
    final String url;
    /** Text put after this agreement's name; null means the config's connector. */
    String midStr;

    public ConfigPrivacyBean(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public void setMidStr(String midStr) {
        this.midStr = midStr;
    }
}
