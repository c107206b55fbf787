/*
 * Reports channel user creation: six identity fields on success, otherwise a failure message.
 */
package com.wx.sdk.callback;

/**
 * 渠道用户创建回调
 */
public interface PCreateUserListener {
    void onCreateSuccess(String uid, String channelUserName, String sessionid, String channelid, String channelname, String idcard);

    void onCreateFailure(String msg);
}
