// Stand-in for the forum module (sh.lilith.lilithforum), which is not served.
package sh.lilith.lilithforum;

public class ForumLoginParam {
    public final String userId, userName, token, roleId, roleName;
    public final long serverId;
    public final boolean hideShare;

    public ForumLoginParam(String userId, String userName, String token, String roleId, long serverId,
                           String roleName, boolean hideShare) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.roleId = roleId;
        this.serverId = serverId;
        this.roleName = roleName;
        this.hideShare = hideShare;
    }
}
