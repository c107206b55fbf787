/*
 * Extends BaseView to receive a PayResult object and a separate no-argument completion notice.
 */
package com.wx.sdk.callback2;

import com.wx.sdk.base.BaseView;
import com.wx.sdk.model.PayResult;

public interface PayCallback extends BaseView {

    void onPayResult(PayResult payResult);

    void onComplete();
}
