/*
 * Extends BaseView with error and cancel notices carrying text, a bare completion notice, and a
 * verified notice.
 */
package com.wx.sdk.callback2;

import com.wx.sdk.base.BaseView;

public interface ResultCallback extends BaseView {
    void onError(String error);
    void onCancel(String error);
    void onComplete();
    void onVerified(String msg);

}
