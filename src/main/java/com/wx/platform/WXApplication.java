package com.wx.platform;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.wx.channel.FBManage;
import com.wx.platform.abs.IApplication;
import com.wx.platform.control.WXControlCenter;

/**
 * The app's Application. It loads the SDK settings before any activity starts, and hands the
 * application lifecycle on to the channel's IApplication, com.wx.channel.ChannelApplication,
 * loaded by name like the channel itself (IChannel.getInstance).
 */
public class WXApplication extends Application {

    private IApplication channelApplication;

    @Override
    protected void attachBaseContext(Context base) {
        // super runs first, so the base context is attached before the channel gets it.
        super.attachBaseContext(base);
        try {
            // The class needs a public no-arg constructor. If the class is missing or fails, the
            // error is only printed and the app runs without channel hooks.
            channelApplication = (IApplication) Class.forName("com.wx.channel.ChannelApplication").getConstructor().newInstance();
            channelApplication.attachBaseContext(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings load before the channel's onCreate and FBManage run.
        WXControlCenter.getInstance().initConfig(this);
        if (channelApplication != null) {
            channelApplication.onCreate(this);
        }
        // Runs whether or not a channel application was loaded.
        FBManage.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (channelApplication != null) {
            channelApplication.onConfigurationChanged(newConfig);
        }
    }
}
