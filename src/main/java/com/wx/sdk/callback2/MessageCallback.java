/*
 * Extends BaseView with notices for a received Message, a bound mobile uid, and completion.
 */
package com.wx.sdk.callback2;

import com.wx.sdk.base.BaseView;
import com.wx.sdk.model.Message;

public interface MessageCallback extends BaseView {
    void onMessage(Message message);
    void onMobileBound(String uid);
    void onComplete();

}
