/*
 * Reports the real-name verification result: success with a message, or cancellation.
 */
package com.wx.sdk.callback;

/**
 * 实名认证回调
 */
public interface PAuthenticationCallListener {
    void onAuthenticationSucceed(String msg);

    void onAuthenticationCancel();
}
