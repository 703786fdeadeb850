package com.galnotra.sdk.base.model;

/**
 * The game's role of the current user.
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private long serverId;
    private String serverName;
    private long guidId;
    private String guidName;
    private int level;
    private int vipLevel;
    private int balance;
    private long createRoleTime;

    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setServerId(long serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setGuidId(long guidId) { this.guidId = guidId; }
    public void setGuidName(String guidName) { this.guidName = guidName; }
    public void setLevel(int level) { this.level = level; }
    public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }
    public void setBalance(int balance) { this.balance = balance; }
    public void setCreateRoleTime(long createRoleTime) { this.createRoleTime = createRoleTime; }
}
