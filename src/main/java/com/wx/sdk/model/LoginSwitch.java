/*
 * Holds one int status with a getter and no setter; left unfilled it reads 0, which counts as
 * open.
 */
package com.wx.sdk.model;

/**
 * 渠道登录开关，0为开启
 */
public class LoginSwitch {

    private int status;

    public int getStatus() {
        return status;
    }
}
