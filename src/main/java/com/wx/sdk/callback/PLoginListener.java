package com.wx.sdk.callback;

import com.wx.sdk.model.UserEntity;

/**
 * 登录回调
 */
public interface PLoginListener {
    //登录成功
    void onLoginSuccess(UserEntity entity);
    //登录失败
    void onLoginFailure(String msg);
    //渠道登录开关打开，走渠道登录
    void onChannelLogin();
}
