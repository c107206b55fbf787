/*
 * User data from a login reply: every UserInfo field plus an Infant. getUserInfo() copies the
 * saved fields into a new UserInfo, leaving out infant and UserEntity's id and lastLoginTime.
 */
package com.wx.sdk.model;

/**
 * 登录类接口返回的用户数据
 */
public class ServerData extends UserInfo {

    private Infant infant;//未成年信息，成年为空

    public Infant getInfant() {
        return infant;
    }

    /**
     * 按当前数据生成要保存的账号
     */
    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        info.setUid(getUid());
        info.setAccount(getAccount());
        info.setPassword(getPassword());
        info.setIstemp(getIstemp());
        info.setSessionid(getSessionid());
        info.setSessiontime(getSessiontime());
        info.setIdcard(getIdcard());
        info.setIsmobile(isIsmobile());
        info.setRemind(isRemind());
        return info;
    }
}
