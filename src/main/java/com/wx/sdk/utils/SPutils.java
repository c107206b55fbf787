package com.wx.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key/value store. The platform writes through SpTools into this same store, e.g.
 * the server URLs that the SDK reads back here.
 */
public class SPutils {

    private static final String FILE_NAME = "wx_sdk_sp";
    private static SPutils utils;
    private final SharedPreferences sp;

    private SPutils(Context context) {
        // Application context, so the singleton never holds on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is only used the first time, to open the store.
     */
    public static synchronized SPutils getUtils(Context context) {
        // Synchronized so concurrent first calls still create only one instance.
        if (utils == null) {
            utils = new SPutils(context);
        }
        return utils;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() writes in the background: reads in this process see the value at once, but a
        // process kill right after can lose it.
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Throws ClassCastException if the key was stored with another type.
     */
    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
