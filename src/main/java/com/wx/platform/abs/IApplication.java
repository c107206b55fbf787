package com.wx.platform.abs;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle hooks a channel can implement (com.wx.channel.ChannelApplication).
 */
public interface IApplication {
    void onCreate(Application application);

    /**
     * Called from WXApplication.attachBaseContext, before onCreate and before the settings are
     * loaded.
     */
    void attachBaseContext(Context base);

    void onConfigurationChanged(Configuration newConfig);
}
