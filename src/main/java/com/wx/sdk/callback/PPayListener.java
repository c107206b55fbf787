/*
 * Reports the payment result, success or failure, with message and order id.
 */
package com.wx.sdk.callback;

/**
 * 支付回调
 */
public interface PPayListener {
    void onPaySuccess(String message, String orderId);

    void onPayFailure(String message, String orderId);
}
