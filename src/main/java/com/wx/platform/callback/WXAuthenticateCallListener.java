/*
 * Two outcomes: success with a result string, or cancellation without data.
 */
package com.wx.platform.callback;

/**
 * 文件描述：实名认证结果回调
 */
public interface WXAuthenticateCallListener {
    void onAuthenticationSucceed(String result);

    void onAuthenticationCancel();
}
