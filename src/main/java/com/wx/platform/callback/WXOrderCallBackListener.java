/*
 * Receives the available payment methods and order id, or an error.
 */
package com.wx.platform.callback;

import com.wx.platform.model.PMDetail;

import java.util.List;

/**
 * 文件描述：获取订单的回调
 */

public interface WXOrderCallBackListener {

    void orderSuccess(List<PMDetail> payMethods, String orderId);

    void orderFailure(String error);
}
