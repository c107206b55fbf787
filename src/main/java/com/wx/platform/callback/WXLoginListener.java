/*
 * Success hands over the logged-in WXUser; failure only a message.
 */
package com.wx.platform.callback;

import com.wx.platform.model.WXUser;

/**
 * 文件描述：登录结果回调
 */
public interface WXLoginListener {
    void onLoginSuccess(WXUser user);

    void onLoginFailure(String msg);
}
