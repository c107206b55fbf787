/*
 * Role details the game reports, all strings behind accessors without checks. zoneId and zoneName
 * have setters but no getters, so they can be written through this class but not read back through
 * it.
 */
package com.wx.sdk.model;

/**
 * 游戏角色信息
 */
public class RoleData {

    private String roleId;
    private String roleName;
    /**
     * A String, so a level such as "10" is kept as given, with no numeric check.
     */
    private String roleLevel;
    private String zoneId;
    private String zoneName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
