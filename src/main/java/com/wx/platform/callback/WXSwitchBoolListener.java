/*
 * Receives a boolean switch state from a request, or an error message.
 */
package com.wx.platform.callback;

public interface WXSwitchBoolListener {
    void onSuccess(boolean status);
    void onFailure(String msg);
}
