/*
 * Reports the authorization login: an auth code on success, else a message.
 */
package com.wx.sdk.callback;

/**
 * 微信授权登录回调
 */
public interface WXCallListener {
    //授权成功，返回授权code
    void wxLoginSuccess(String authCode);

    void wxLoginFailure(String msg);
}
