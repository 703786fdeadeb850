package com.galnotra.sdk.common.constant;

/**
 * The ways a user logs in.
 */
public enum LoginType {
    TYPE_AUTO_LOGIN(0),
    TYPE_MOBILE_LOGIN(1),
    TYPE_WECHAT_LOGIN(2),
    TYPE_QQ_LOGIN(3),
    TYPE_WEIBO_LOGIN(4);

    private final int loginType;

    LoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}
