package com.wx.common.tools;

import com.wx.sdk.utils.WXMD5Utils;

/**
 * MD5 for the platform's request signs. It is the SDK's WXMD5Utils, so both layers sign alike.
 */
public class Md5Tools {

    public static String md5(String text) {
        // Changing the hash here would make the platform's signs differ from the SDK's.
        return WXMD5Utils.MD5(text);
    }
}
