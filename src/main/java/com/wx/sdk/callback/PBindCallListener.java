/*
 * Reports the phone binding result: the bound uid, or a failure message.
 */
package com.wx.sdk.callback;

/**
 * 绑定手机回调
 */
public interface PBindCallListener {
    //绑定成功，返回uid
    void onBindSucceed(String uid);

    void onBindFailure(String msg);
}
