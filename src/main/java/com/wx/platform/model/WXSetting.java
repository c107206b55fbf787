package com.wx.platform.model;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

/**
 * The SDK settings as key/value text. isSuccessful tells whether they were loaded; the no-arg
 * setting is the empty, unloaded one.
 */
public class WXSetting {

    private final Map<String, String> values;
    private final boolean successful;

    public WXSetting() {
        // Immutable and empty: every key reads as null, 0 or false.
        values = Collections.emptyMap();
        successful = false;
    }

    /**
     * A loaded setting holding the given values.
     */
    public WXSetting(Map<String, String> values) {
        // The map is kept, not copied, so later changes to it show through.
        this.values = values;
        successful = true;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    /**
     * Null for an absent key.
     */
    public String getString(String key) {
        return values.get(key);
    }

    /**
     * 0 for an absent or empty value.
     */
    public int getInt(String key) {
        String value = values.get(key);
        // " 3 " gives 3. A blank "  " trims to "" and, like "3.5", throws NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * True only for "true" (any case).
     */
    public boolean getBoolean(String key) {
        // Null, "1" and "yes" all give false.
        return Boolean.parseBoolean(values.get(key));
    }
}
