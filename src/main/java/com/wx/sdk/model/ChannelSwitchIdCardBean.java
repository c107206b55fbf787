package com.wx.sdk.model;

/**
 * 渠道实名认证开关
 */
public class ChannelSwitchIdCardBean extends SwitchBoolBean.Switch {
}
