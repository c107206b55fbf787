/*
 * Success reports the bound user name; failure reports a message.
 */
package com.wx.platform.callback;

/**
 * 文件描述：绑定手机结果回调
 */
public interface WXBindCallListener {
    void onBindSucceed(String userName);

    void onBindFailure(String msg);
}
