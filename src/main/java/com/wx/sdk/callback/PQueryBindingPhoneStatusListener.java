package com.wx.sdk.callback;

/**
 * Reports either the binding status or a failure message for one query.
 */
public interface PQueryBindingPhoneStatusListener {

    /**
     * 查询手机绑定状态
     * @param isBinding 是否绑定
     */
    void onSucceed(boolean isBinding);

    /**
     * 查询手机绑定失败
     * @param errMsg 错误信息
     */
    void onFailure(String errMsg);
}
