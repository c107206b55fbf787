/*
 * Sets the abstract contract a channel plugin fills in: lifecycle, login, payment, role reporting
 * and account switching. It also declares the entry points through which login and payment flows
 * hand their results back. IChannel supplies the shared login, pay-upload, exit and
 * channel-property parts and leaves the rest to the concrete channel.
 */
package com.wx.platform.abs;

import android.app.Activity;

import com.wx.platform.callback.WXUserCallBackListener;
import com.wx.platform.model.SubmitData;
import com.wx.platform.model.WXPayInfo;
import com.wx.platform.model.WXSetting;

import java.util.Map;

public abstract class IPlugin {

    public abstract void init(Activity activity, WXSetting wxSetting);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity);

    public abstract void pay(Activity activity, WXPayInfo payInfo);

    public abstract void switchAccount(Activity activity);

    public abstract void submitRoleData(Activity activity, final SubmitData submitData);

    public abstract void setChannelProperty(String channelId, String channelName);

    public abstract void onWxLogin(String channelId, String channelName, String sign, Map<String, String> extras);

    /**
     * The listener may be null; in IChannel a null listener means the base class finishes or
     * authenticates the login itself.
     */
    public abstract void onLoginLow(final String channelId, final String channelName, final Map<String, String> extras, final WXUserCallBackListener listener);

    public abstract void onLoginNew(final String channelId, final String channelName, final Map<String, String> extras, final WXUserCallBackListener listener);

    public abstract void loginByOthers(int userCenterTag);

    public abstract void payByOthers(int amount, String orderExtra);

    public abstract void onCheckOrderStatusCallback(boolean isPaySuccess);

    public abstract void payHandler(String orderId, String extra);
}
