/*
 * Gson target holding a guest account's name and password, exposed through read-only getters.
 */
package com.wx.sdk.model;

/**
 * 游客账号
 */
public class GuestStatus {

    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
