/*
 * Mutable holder for a logged-in user. Its account-server details are kept in an embedded UserInfo
 * that is never null when the object is first built.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * A logged-in user of the SDK.
 */
public class User {
    /**
     * A public field that is created with the User, so code can read it at once. It can also be
     * replaced directly, with no setter involved.
     */
    public UserInfo userInfo = new UserInfo();
    private long appUid;
    private String appToken;
    private LoginType loginType;
    private String name;
    private long lastLoginTime;
    /**
     * Defaults to false and is only changed through its setter.
     */
    private boolean qrCodeLogin;

    public long getAppUid() { return appUid; }
    public void setAppUid(long appUid) { this.appUid = appUid; }
    public String getAppToken() { return appToken; }
    public void setAppToken(String appToken) { this.appToken = appToken; }
    public LoginType getLoginType() { return loginType; }
    public void setLoginType(LoginType loginType) { this.loginType = loginType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getLastLoginTime() { return lastLoginTime; }
    public void setLastLoginTime(long lastLoginTime) { this.lastLoginTime = lastLoginTime; }
    public boolean isQrCodeLogin() { return qrCodeLogin; }
    public void setQrCodeLogin(boolean qrCodeLogin) { this.qrCodeLogin = qrCodeLogin; }
}
