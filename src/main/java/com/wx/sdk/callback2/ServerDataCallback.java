/*
 * Extends BaseView to deliver a ServerData object plus no-argument completion and cancellation
 * notices.
 */
package com.wx.sdk.callback2;

import com.wx.sdk.base.BaseView;
import com.wx.sdk.model.ServerData;

public interface ServerDataCallback extends BaseView {

    void onServerData(ServerData serverData);
    void onComplete();
    void onCancel();

}
