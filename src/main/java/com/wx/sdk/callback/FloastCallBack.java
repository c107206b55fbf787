/*
 * Single-method callback run when the floating ball is tapped.
 */
package com.wx.sdk.callback;

/**
 * 悬浮球点击回调
 */
public interface FloastCallBack {
    void onClick();
}
