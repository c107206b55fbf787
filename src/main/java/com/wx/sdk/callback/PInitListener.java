/*
 * Reports SDK initialization, success or failure, each with a message.
 */
package com.wx.sdk.callback;

/**
 * 初始化回调
 */
public interface PInitListener {
    void onInitSuccess(String msg);

    void onInitFailure(String msg);
}
