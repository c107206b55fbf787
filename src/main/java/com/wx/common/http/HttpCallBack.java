package com.wx.common.http;

/**
 * Result of one HttpTools request, delivered once on the main thread.
 */
public interface HttpCallBack {
    /**
     * Any HTTP reply, whatever its status; response is never null.
     */
    void onComplete(Response response);

    /**
     * No reply: invalid URL or transport failure; e is never null.
     */
    void onError(Throwable e);
}
