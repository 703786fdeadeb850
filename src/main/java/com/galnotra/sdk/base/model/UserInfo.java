/*
 * Account-server details of a user. The string fields start empty rather than null, so a reader
 * gets an empty string when the server sent nothing.
 */
package com.galnotra.sdk.base.model;

/**
 * What the account server tells of a user.
 */
public class UserInfo {
    private boolean newReg;
    /**
     * Starts as an empty string rather than null. A setter call can still store null here.
     */
    private String bindPhone = "";
    private String bindEmail = "";
    private int restPoint;
    private String lilithId = "";

    public boolean isNewReg() { return newReg; }
    public void setNewReg(boolean newReg) { this.newReg = newReg; }
    public String getBindPhone() { return bindPhone; }
    public void setBindPhone(String bindPhone) { this.bindPhone = bindPhone; }
    public String getBindEmail() { return bindEmail; }
    public void setBindEmail(String bindEmail) { this.bindEmail = bindEmail; }
    public int getRestPoint() { return restPoint; }
    public void setRestPoint(int restPoint) { this.restPoint = restPoint; }
    public String getLilithId() { return lilithId; }
    public void setLilithId(String lilithId) { this.lilithId = lilithId; }
}
