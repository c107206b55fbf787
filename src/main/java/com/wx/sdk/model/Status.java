/*
 * One boolean ack with a getter and no setter; left unfilled it reads false.
 */
package com.wx.sdk.model;

/**
 * 配置查询结果，ack为是否显示充值悬浮球
 */
public class Status {

    private boolean ack;

    public boolean isAck() {
        return ack;
    }
}
