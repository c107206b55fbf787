/*
 * Extends BaseView with one method that hands an informational string to the implementer.
 */
package com.wx.sdk.callback2;

import com.wx.sdk.base.BaseView;

public interface InfoCallback extends BaseView {

    void onInfo(String info);
}
