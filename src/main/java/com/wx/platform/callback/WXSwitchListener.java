/*
 * Account switch outcome: success hands over a WXUser, failure a message.
 */
package com.wx.platform.callback;

import com.wx.platform.model.WXUser;

/**
 * 文件描述：切换账号结果回调
 */
public interface WXSwitchListener {
    void onSwitchSuccess(WXUser user);

    void onSwitchFailure(String msg);
}
