/*
 * Extends BaseView with two no-argument notices, one for showing and one for dismissing.
 */
package com.wx.sdk.callback2;

import com.wx.sdk.base.BaseView;

public interface LifecycleCallback extends BaseView {
    void onDismiss();

    void onShow();
}
