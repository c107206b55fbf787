/*
 * Receives the saved account chosen from the drop-down account list.
 */
package com.wx.sdk.callback;

import com.wx.sdk.model.UserInfo;

/**
 * 账号下拉列表选择回调
 */
public interface PPopCallBack {
    void onClick(UserInfo user);
}
