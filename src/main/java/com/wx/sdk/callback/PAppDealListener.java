/*
 * Pair of callbacks that report whether the user agreed or declined.
 */
package com.wx.sdk.callback;

public interface PAppDealListener {
    public void onClickAgree();//同意或者升级时回调
    public void onClickDisagree();//拒绝或者取消升级时回调
}
