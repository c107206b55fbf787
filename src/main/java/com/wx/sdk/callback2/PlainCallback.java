/*
 * Adds no methods of its own, so it only gives BaseView a second type name.
 */
package com.wx.sdk.callback2;

import com.wx.sdk.base.BaseView;

public interface PlainCallback extends BaseView {

}
