/*
 * Both outcomes carry the order id; failure puts a message before it.
 */
package com.wx.platform.callback;

/**
 * 文件描述：支付结果回调
 */
public interface WXPayListener {
    void onPaySuccess(String orderId);

    void onPayFailure(String msg, String orderId);
}
