/*
 * Initialisation ends in either success or failure with a message.
 */
package com.wx.platform.callback;

/**
 * 文件描述：初始化结果回调
 */
public interface WXInitListener {
    void onInitSuccess();

    void onInitFailure(String msg);
}
