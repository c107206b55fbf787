package com.wx.platform.callback;

/**
 * 处理内容变化
 */
public interface WXDealContentListener {
    /**
     * Success reports the url together with its content.
     */
    void onSuccess(String url,String content);
    void onFailure(String msg);
}
