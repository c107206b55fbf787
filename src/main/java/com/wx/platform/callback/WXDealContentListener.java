package com.wx.platform.callback;

/**
 * 处理内容变化
 */
public interface WXDealContentListener {
    /**
     * Success reports the first agreement text together with the secondary one.
     */
    void onSuccess(String firstContent,String secondaryContent);
    void onFailure(String msg);
}
