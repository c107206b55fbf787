/*
 * Base account record: uid, account, password, istemp, session id and time, and lastLoginTime, all
 * strings with plain accessors. UserInfo extends it and ServerData extends UserInfo.
 */
package com.wx.sdk.model;

/**
 * 登录用户对象，交给游戏侧；也是旧版账号表的实体
 */
public class UserEntity {

    /**
     * Has no getter or setter, so this class never changes it and it stays 0 unless filled from
     * outside.
     */
    private int id;//数据库主键
    private String uid;
    private String account;
    private String password;
    private String istemp;//账号类型
    private String sessionid;
    private String sessiontime;
    /**
     * A count of milliseconds kept as text; comparing two such strings as text misorders values of
     * different length, e.g. "999" sorts after "1000".
     */
    private String lastLoginTime;//最后登录时间(毫秒)

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIstemp() {
        return istemp;
    }

    public void setIstemp(String istemp) {
        this.istemp = istemp;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getSessiontime() {
        return sessiontime;
    }

    public void setSessiontime(String sessiontime) {
        this.sessiontime = sessiontime;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
