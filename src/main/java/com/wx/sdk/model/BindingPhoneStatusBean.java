package com.wx.sdk.model;

/**
 * 手机绑定状态，s为是否已绑定
 */
public class BindingPhoneStatusBean extends SwitchBoolBean.Switch {
}
