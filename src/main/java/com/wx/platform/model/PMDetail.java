package com.wx.platform.model;

/**
 * One payment method offered for an order: its type ("6" pays through the channel) and text.
 */
public class PMDetail {

    /**
     * Held as text, so "6", not 6, marks a channel payment.
     */
    private String paytype;
    private String desc;

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
