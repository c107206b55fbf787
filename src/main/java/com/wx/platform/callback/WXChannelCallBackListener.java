package com.wx.platform.callback;

import java.util.Map;

/**
 * 文件描述：渠道服务端请求结果回调
 */
public interface WXChannelCallBackListener {
    /**
     * data may be null when the request has no data to hand back.
     */
    void onSuccess(Map<String, String> data);

    /**
     * Failure carries only a message, never partial data.
     */
    void onFailure(String msg);
}
