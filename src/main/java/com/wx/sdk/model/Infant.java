/*
 * Gson target for a minor's anti-addiction limits: time left and the reminder threshold in
 * seconds, plus the texts to show.
 */
package com.wx.sdk.model;

/**
 * 未成年防沉迷信息
 */
public class Infant {

    private int ltime;//剩余游戏时间(秒)
    /**
     * Example: with ltime 600 and ntime 300, the reminder nmsg is due once 300 seconds remain.
     */
    private int ntime;//剩余多少秒时提醒
    private String nmsg;//提醒内容
    private String msg;//时间用完的提示
    private String notice;//登录后的公告

    public int getLtime() {
        return ltime;
    }

    public int getNtime() {
        return ntime;
    }

    public String getNmsg() {
        return nmsg;
    }

    public String getMsg() {
        return msg;
    }

    public String getNotice() {
        return notice;
    }
}
