/*
 * Receives whether the user has accepted the privacy agreement.
 */
package com.wx.platform.callback;

/**
 * 文件描述：判断用户是否同意隐私协议
 */

public interface WXPrivacyStatusListener {
    void onPrivacyStatusCallback(boolean flag);
}
