/*
 * Reports whether exiting succeeded or failed, each with a message text.
 */
package com.wx.sdk.callback;

/**
 * 退出回调
 */
public interface PExitListener {
    void onExitSuccess(String msg);

    void onExitFailure(String msg);
}
