/*
 * Presenter with no behavior beyond BasePresenter, for PlainCallback views.
 */
package com.wx.sdk.presenter;

import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.callback2.PlainCallback;

public class DefaultPresenter extends BasePresenter<PlainCallback> {
}
