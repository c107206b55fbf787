/*
 * Reads key=value settings from an asset file into a WXSetting. load opens the asset as UTF-8
 * text, parses it with java.util.Properties, copies every property into a plain string map and
 * wraps that map. A read or parse failure is logged and gives the empty WXSetting instead.
 */
package com.wx.platform.utils;

import android.content.Context;

import com.wx.common.tools.LogTools;
import com.wx.platform.model.WXSetting;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the SDK settings from the assets file wx_setting.properties (key=value, UTF-8).
 */
public class SettingLoader {

    private static final String TAG = "SettingLoader";
    private static final String FILE_NAME = "wx_setting.properties";
    /**
     * Created lazily under the class lock in getInstance; the loader keeps no other state, so
     * every load call reads the file again.
     */
    private static SettingLoader instance;

    private SettingLoader() {
    }

    public static synchronized SettingLoader getInstance() {
        if (instance == null) {
            instance = new SettingLoader();
        }
        return instance;
    }

    /**
     * A missing or unreadable file (e.g. a malformed unicode escape) gives the empty setting, whose
     * isSuccessful is false.
     */
    public WXSetting load(Context context) {
        Properties properties = new Properties();
        // Reading through a UTF-8 Reader rather than the raw stream keeps non-Latin-1 values
        // intact, since Properties.load on a stream assumes ISO-8859-1; try-with-resources closes
        // the asset on both paths.
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE_NAME), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException | IllegalArgumentException e) {
            LogTools.e(TAG, "settings not loaded: " + e.getMessage());
            return new WXSetting();
        }
        // stringPropertyNames returns only String keys with String values, so this copy needs no
        // casts.
        Map<String, String> values = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
        return new WXSetting(values);
    }
}
