package com.wx.sdk.callback2;

import com.wx.sdk.base.BaseView;

/**
 * 悬浮球中心界面
 */
public interface BuoyCenterCallback extends BaseView {
}
