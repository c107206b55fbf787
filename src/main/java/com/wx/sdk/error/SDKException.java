/*
 * Checked exception that logs its message under the tag "ec" when created.
 */
package com.wx.sdk.error;

import com.wx.sdk.utils.LogUtils;

public class SDKException extends Exception {


    public SDKException(String message) {
        super(message);
        LogUtils.d("ec", "ERROR, message :" + message);
    }

}
