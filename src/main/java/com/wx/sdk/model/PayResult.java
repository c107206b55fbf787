/*
 * Holds order_id and pay_url; order_id can only be set here and pay_url only read.
 */
package com.wx.sdk.model;

/**
 * 支付链接结果
 */
public class PayResult {

    private String order_id;//订单id
    private String pay_url;//支付页面

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPay_url() {
        return pay_url;
    }
}
