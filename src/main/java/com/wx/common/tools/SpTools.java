package com.wx.common.tools;

import android.content.Context;

import com.wx.sdk.utils.SPutils;

import java.util.Map;

/**
 * The platform's access to the app store. It hands on to SPutils, so what is written here (e.g.
 * the server URLs) is what the SDK reads. init must run first (WXControlCenter.initConfig).
 */
public class SpTools {

    /**
     * Created on the first getInstance call. The lock keeps two threads from making two instances.
     */
    private static SpTools instance;
    private SPutils utils;

    private SpTools() {
    }

    public static synchronized SpTools getInstance() {
        if (instance == null) {
            instance = new SpTools();
        }
        return instance;
    }

    public void init(Context context) {
        // Until init runs, utils is null and every get or put throws NullPointerException.
        utils = SPutils.getUtils(context);
    }

    public void putAll(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Keys are written one by one, in the map's iteration order.
            utils.putString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns null when the key was never written.
     */
    public String getString(String key) {
        return utils.getString(key, null);
    }

    public void putString(String key, String value) {
        utils.putString(key, value);
    }
}
