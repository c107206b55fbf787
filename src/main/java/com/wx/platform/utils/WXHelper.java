package com.wx.platform.utils;

import com.wx.platform.control.WXControlCenter;

/**
 * The game layer's read access to the SDK settings that WXControlCenter.initConfig loaded.
 */
public class WXHelper {

    private static WXHelper instance;

    private WXHelper() {
    }

    public static synchronized WXHelper getInstance() {
        if (instance == null) {
            instance = new WXHelper();
        }
        return instance;
    }

    /**
     * defaultVal when the key is absent.
     */
    public String getString(String key, String defaultVal) {
        // The setting is read on every call, so changes show up at once. An empty value is
        // returned as it is; only null falls back to defaultVal.
        String value = WXControlCenter.getInstance().getWxSetting().getString(key);
        return value == null ? defaultVal : value;
    }

    public String getAid() {
        return getString("play800_aid", "");
    }
}
