package com.wx.platform.callback;

/**
 * 运营商数据回调模型
 */
public interface WXDealVersionListener {
    /**
     * The open value is passed through as an integer flag.
     */
    void onSuccess(int open);
    void onFailure(String msg);
}
