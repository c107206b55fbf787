/*
 * Saved account: UserEntity's fields plus idcard, ismobile and remind. getUserEntity() returns
 * this same object typed as UserEntity, not a copy, so a change made through either reference
 * shows in both.
 */
package com.wx.sdk.model;

/**
 * 本地保存的账号(User.db)
 */
public class UserInfo extends UserEntity {

    private String idcard;//非空需要实名认证
    private boolean ismobile;//是否手机账号
    private boolean remind;//是否提示绑定手机

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public boolean isIsmobile() {
        return ismobile;
    }

    public void setIsmobile(boolean ismobile) {
        this.ismobile = ismobile;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public UserEntity getUserEntity() {
        return this;
    }
}
