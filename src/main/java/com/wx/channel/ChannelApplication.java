/*
 * Supplies the IApplication lifecycle hooks with empty bodies, so application create, base-context
 * attach and configuration changes do nothing for this channel.
 */
package com.wx.channel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.wx.platform.abs.IApplication;

/**
 * 渠道应用生命周期函数实现类
 */
public class ChannelApplication implements IApplication {
    @Override
    public void onCreate(Application application) {
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
