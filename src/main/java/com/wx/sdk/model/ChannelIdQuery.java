/*
 * Gson target for the channel anti-addiction query: whether play is timed, seconds left, and a
 * message.
 */
package com.wx.sdk.model;

/**
 * 渠道防沉迷查询结果
 */
public class ChannelIdQuery {

    private boolean status;//是否计时
    private int ltime;//剩余游戏时间(秒)
    private String msg;

    public boolean isStatus() {
        return status;
    }

    public int getLtime() {
        return ltime;
    }

    public String getMsg() {
        return msg;
    }
}
