/*
 * Extends BaseView with one method that delivers an error message as a string.
 */
package com.wx.sdk.callback2;

import com.wx.sdk.base.BaseView;

public interface ErrorCallback extends BaseView {
    void onError(String error);

}
