package com.wx.platform.callback;

/**
 * 文件描述：账号状态回调
 */
public interface WXAccountListener {
    /**
     * Unlike WXLogoutListener, this listener has no failure side.
     */
    void onAccountLogout();

    /**
     * The anti-addiction play time has run out.
     */
    void onTimeOver();
}
