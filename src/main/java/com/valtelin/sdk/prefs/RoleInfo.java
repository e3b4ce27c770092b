/*
 * Adds an emptiness test and two aliases for the server id to RoleData; every constructor passes
 * its fields straight to the RoleData constructor of the same shape.
 */
package com.valtelin.sdk.prefs;

import com.valtelin.sdk.config3.RoleData;

/**
 * The role the player entered the game server with (posted with "ENTER_SERVER", so it is a
 * RoleData for every subscriber). The server code the game reports is the server id.
 */
public class RoleInfo extends RoleData {

    public RoleInfo() {
        super();
    }

    public RoleInfo(String serverId, String roleId, String roleName) {
        super(serverId, roleId, roleName);
    }

    public RoleInfo(String serverId, String roleId, String roleName, String roleLevel) {
        super(serverId, roleId, roleName, roleLevel);
    }

    public RoleInfo(String serverId, String roleId, String roleName, String roleLevel,
                    String vipLevel, String diamonds, String castleLevel) {
        super(serverId, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
    }

    /** @return true when no role is known (no role id) */
    public boolean isEmpty() {
        // An empty string counts as no role, like null; an id of a single space does not.
        return getRoleId() == null || getRoleId().isEmpty();
    }

    /**
     * getServerCode and getGameServerId both return getServerId, so the three always agree.
     */
    public String getServerCode() {
        return getServerId();
    }

    public String getGameServerId() {
        return getServerId();
    }
}
