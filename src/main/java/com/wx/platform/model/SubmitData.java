/*
 * Carries one role report as text fields, numbers included, so levels and times pass on without
 * parsing. ControlManager.onSubmitRoleData branches on typeId (0, 1 or 2) and reads the role id,
 * name and level from here.
 */
package com.wx.platform.model;

/**
 * Role data the game reports. typeId is -1, none of the reported kinds, until it is set.
 */
public class SubmitData {

    /**
     * The iqiyi plugin gets this id on role creation, while the kuaishou plugin gets roleName.
     */
    private String roleId;
    private String roleName;
    /**
     * Kept as text; onSubmitRoleData passes it unchanged to the level-up events.
     */
    private String roleLevel;
    private String zoneId;
    private String zoneName;
    private String vip;
    private String createRoleTime;
    private String onLineTime;
    /**
     * With -1, onSubmitRoleData's switch matches none of its cases, so nothing is reported.
     */
    private int typeId = -1;
    private String sdkUid;
    private String sdkName;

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

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    /**
     * Nothing sets the online time, so this is null.
     */
    public String getOnLineTime() {
        return onLineTime;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getSdkUid() {
        return sdkUid;
    }

    public void setSdkUid(String sdkUid) {
        this.sdkUid = sdkUid;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }
}
