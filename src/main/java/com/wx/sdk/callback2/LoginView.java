package com.wx.sdk.callback2;

import com.wx.sdk.base.BaseView;

/**
 * 账号登录界面
 */
public interface LoginView extends BaseView {
}
