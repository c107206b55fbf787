package com.wx.sdk.utils;

import android.util.Base64;

/**
 * Base64 for AESUtils: encoding gives one line without breaks, decoding accepts both.
 */
public class BASE64Util {

    public static byte[] encodeBase64(byte[] data) {
        // NO_WRAP keeps the output on one line; DEFAULT would break it every 76 characters.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
