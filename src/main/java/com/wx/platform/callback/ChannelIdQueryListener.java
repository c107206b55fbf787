/*
 * Callback fired when the channel anti-addiction query allows the player to log in.
 */
package com.wx.platform.callback;

/**
 * <p>文件描述：<b>渠道投入防沉迷服务查询的状态回调</b></p>
 */

public interface ChannelIdQueryListener {
    void onCanLoginCallback();
}
