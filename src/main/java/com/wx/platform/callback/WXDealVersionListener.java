package com.wx.platform.callback;

/**
 * 运营商数据回调模型
 */
public interface WXDealVersionListener {
    /**
     * The agreement version is passed through as an integer.
     */
    void onSuccess(int version);
    void onFailure(String msg);
}
