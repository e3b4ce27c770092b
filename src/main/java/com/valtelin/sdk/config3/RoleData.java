/*
 * Carries one game character's identity and progress as plain strings: server, role id and name,
 * plus level, VIP level, diamond count and castle level. Every field starts as an empty string,
 * each constructor overwrites the leading subset it takes, and the setters can change any field
 * later. isIncomplete checks only the three identity fields, and toString renders all seven for
 * logging.
 */
package com.valtelin.sdk.config3;

//角色数据
public class RoleData {
    //游戏区服ID
    private String serverId = "";
    //角色ID
    private String roleId = "";
    //角色名字
    private String roleName = "";
    //角色等级
    private String roleLevel = "";
    //VIP 等级
    private String vipLevel = "";
    //角色拥有钻石数
    private String diamonds = "";
    //主城等级
    private String castleLevel = "";


    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(String diamonds) {
        this.diamonds = diamonds;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Only null counts as missing, and an empty string passes. For example, new RoleData() keeps
     * all three identity fields at "" and returns false, while new RoleData(null, "7", "hero")
     * returns true. The level, VIP, diamond and castle fields are never checked.
     */
    public boolean isIncomplete() {
        return serverId == null || roleId == null || roleName == null;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null' and an empty
        // one as ''.
        return "RoleData{" +
                "serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", diamonds='" + diamonds + '\'' +
                ", castleLevel='" + castleLevel + '\'' +
                '}';
    }

    /**
     *
     * @param serverId 游戏区服号
     * @param roleId 游戏中的角色id
     * @param roleName 游戏中的角色名字
     */
    public RoleData(String serverId, String roleId, String roleName) {
        // The four fields this constructor does not take keep their empty-string defaults; null
        // arguments are stored as given, and isIncomplete then reports them.
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }


    /**
     *
     * @param serverId 游戏区服号
     * @param roleId 游戏中的角色id
     * @param roleName 游戏中的角色名字
     * @param roleLevel 游戏中的角色等级
     */
    public RoleData(String serverId, String roleId, String roleName, String roleLevel) {
        // vipLevel, diamonds and castleLevel stay "" here.
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public RoleData(String serverId, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds, String castleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
    }

    /**
     * Leaves every field at ""; fill them through the setters before use, since isIncomplete does
     * not flag empty values.
     */
    public RoleData() {
    }
}
