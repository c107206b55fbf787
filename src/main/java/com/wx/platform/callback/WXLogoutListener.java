/*
 * Logout outcome: success carries nothing, failure a message text.
 */
package com.wx.platform.callback;

/**
 * 文件描述：登出结果回调
 */
public interface WXLogoutListener {
    void onLogoutSuccess();

    void onLogoutFailure(String msg);
}
