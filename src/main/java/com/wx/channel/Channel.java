/*
 * Implements the channel contract by forwarding every IChannel call, with its arguments unchanged,
 * to the shared Platform singleton. No state is kept here, so call order and threading are
 * whatever Platform requires.
 */
package com.wx.channel;

import android.app.Activity;

import com.wx.platform.abs.IChannel;
import com.wx.platform.model.SubmitData;
import com.wx.platform.model.WXPayInfo;
import com.wx.platform.model.WXSetting;

/**
 * 游戏渠道实现类
 */
public class Channel extends IChannel {

    /**
     * Registering the activity listener at construction puts it in place before any init or login
     * call can arrive through this channel.
     */
    public Channel() {
        Platform.getInstance().setActivityListener();
    }

    @Override
    public void init(Activity activity, WXSetting setting) {
        Platform.getInstance().init(activity, setting);
    }

    @Override
    public void login(Activity activity) {
        Platform.getInstance().login(activity);
    }

    @Override
    public void switchAccount(Activity activity) {
        Platform.getInstance().switchAccount(activity);
    }

    @Override
    public void logout(Activity activity) {
        Platform.getInstance().logout(activity);
    }

    @Override
    public void pay(Activity activity, WXPayInfo wxPayInfo) {
        Platform.getInstance().pay(activity, wxPayInfo);
    }

    @Override
    public void submitRoleData(Activity activity, SubmitData submitData) {
        // Forwards to Platform's method spelled submitRoleDate; the name differs from the
        // overridden one.
        Platform.getInstance().submitRoleDate(activity, submitData);
    }

    @Override
    public void loginByOthers(int type) {
        Platform.getInstance().loginByOthers(type);
    }

    @Override
    public void payByOthers(int tag, String orderOrTransactionId) {
        Platform.getInstance().payByOthers(tag, orderOrTransactionId);
    }

    @Override
    public void onCheckOrderStatusCallback(boolean success) {
        Platform.getInstance().onCheckOrderStatusCallback(success);
    }
}
