/*
 * Role data the game reports: scene createRole, enterServer or levelUp, and the role's fields.
 */
package com.EldaLio.common;

/**
 * Plain mutable holder: every field starts null, and the setters accept any value, null included.
 */
public class ExtraDataInfo {
    /**
     * LSDK.setExtData logs this value together with roleId.
     */
    private String scene_Id;
    private String roleId;
    private String roleName;
    private String serverId;
    private String roleTime;
    /**
     * Level, power, vip and currency are held as text. Nothing here parses them or checks their
     * range, so callers format the numbers themselves.
     */
    private String level;
    private String power;
    private String vip;
    private String currency;

    public String getScene_Id() {
        return scene_Id;
    }

    public void setScene_Id(String scene_Id) {
        this.scene_Id = scene_Id;
    }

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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleTime() {
        return roleTime;
    }

    public void setRoleTime(String roleTime) {
        this.roleTime = roleTime;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
