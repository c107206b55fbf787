/*
 * Gson target for a channel user creation reply; fields are filled only by reflection and read
 * through getters, so a member missing from the JSON stays null or false.
 */
package com.wx.sdk.model;

/**
 * 渠道用户创建结果
 */
public class CreateUser {

    /**
     * Field names, including the snake-case ones, must match the JSON keys exactly, because Gson
     * maps by field name.
     */
    private String uid;
    private String username;
    private String password;
    private String sessionid;
    private String idcard;
    private String channelUserName;
    private String channelid;
    private String channelname;
    private boolean bind_open;//是否提示保存账号截图
    private boolean bind_open_force;//截图界面可否取消
    /**
     * Minor's play-time limits; null when the reply has no infant object.
     */
    private Infant infant;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public String getChannelid() {
        return channelid;
    }

    public String getChannelname() {
        return channelname;
    }

    public boolean isBind_open() {
        return bind_open;
    }

    public boolean isBind_open_force() {
        return bind_open_force;
    }

    public Infant getInfant() {
        return infant;
    }
}
