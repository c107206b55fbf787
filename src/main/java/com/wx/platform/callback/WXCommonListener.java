/*
 * Generic one-shot result; each use picks the success value's type through T.
 */
package com.wx.platform.callback;

/**
 * 文件描述：通用的单次结果回调
 */
public interface WXCommonListener<T> {
    void onSuccess(T data);

    void onFailure(String msg);
}
