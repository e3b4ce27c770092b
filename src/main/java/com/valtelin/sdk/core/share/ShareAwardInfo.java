/*
 * Holds, unchanged after construction, the four identifiers that tie a rewarded share to one role
 * on one server and to the award it earns. The getters return them as passed, null included.
 */
package com.valtelin.sdk.core.share;

/**
 * The role and award a share with reward is made for: server id, role id, role name and the
 * award (achievement) id.
 */
public class ShareAwardInfo {

    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String awardId;

    public ShareAwardInfo(String serverId, String roleId, String roleName, String awardId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.awardId = awardId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getAwardId() {
        return awardId;
    }
}
