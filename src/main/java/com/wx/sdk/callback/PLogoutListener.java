/*
 * Single callback telling the listener logout finished, with a message.
 */
package com.wx.sdk.callback;

/**
 * 注销回调
 */
public interface PLogoutListener {
    void onLogoutSuccess(String msg);
}
