package com.wx.sdk.utils;

/**
 * CaptchaUtils with letters instead of digits, kept as its own instance so its code is separate
 * from the digit captcha's.
 */
public class CaptchaLetterUtils extends CaptchaUtils {

    private static CaptchaLetterUtils instance;

    private CaptchaLetterUtils() {
        super("ABCDEFGHJKLMNPQRSTUVWXYZ");
    }

    public static CaptchaLetterUtils getInstance() {
        if (instance == null) {
            instance = new CaptchaLetterUtils();
        }
        return instance;
    }
}
