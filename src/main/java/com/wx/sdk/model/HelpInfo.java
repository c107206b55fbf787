/*
 * Gson target holding the support contacts; either getter returns null when the member is absent.
 */
package com.wx.sdk.model;

/**
 * 客服信息
 */
public class HelpInfo {

    private String service_qq;
    private String service_tel;

    public String getService_qq() {
        return service_qq;
    }

    public String getService_tel() {
        return service_tel;
    }
}
