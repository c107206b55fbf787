/*
 * Holds the four start-up values aid, channelId, site and key, set and read through plain
 * accessors that do no checks, so any field never set stays null when read.
 */
package com.wx.sdk.model;

/**
 * SDK初始化参数
 */
public class InitInfo {

    private String aid;
    private String channelId;
    private String site;
    private String key;//签名key

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
