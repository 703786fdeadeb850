/*
 * Gson-mapped, serializable holder for one account-setting payload: an int limit type for login
 * and registration, and the email suffix list kept as a single raw string with no splitting.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountSettingBean implements Serializable {

    @SerializedName("login_register_limit_type")
    public int loginRegisterType;

    @SerializedName("email_suffix_list")
    private String emailSuffixList;

    public int getLoginRegisterType() {
        return loginRegisterType;
    }

    public void setLoginRegisterType(int loginRegisterType) {
        this.loginRegisterType = loginRegisterType;
    }

    public String getEmailSuffixList() {
        return emailSuffixList;
    }

    public void setEmailSuffixList(String emailSuffixList) {
        this.emailSuffixList = emailSuffixList;
    }
}
