package com.wx.platform.callback;

/**
 * 文件描述：分享结果回调。The share plugin finds its showShare method by this type, so it is
 * part of the plugin API.
 */
public interface WXShareListener {
    /**
     * Keep this signature: changing it breaks the share plugin's method lookup.
     */
    void onShareSuccess(String result);
}
