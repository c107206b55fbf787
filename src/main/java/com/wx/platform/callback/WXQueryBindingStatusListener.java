/*
 * Receives whether a phone or email is bound, or an error.
 */
package com.wx.platform.callback;

/**
 * 判断是否已绑定手机号或者邮箱并回调
 */
public interface WXQueryBindingStatusListener {
    public void onSucceed(boolean isBinding);
    public void onFailure(String errMsg);
}
