/*
 * Turns a channel login into a WXUser, reports it to WXControlCenter, and forwards payment
 * results. getInstance builds the concrete com.wx.channel.Channel by reflection and caches it. The
 * WXSDK login paths register a PCreateUserListener and then ask WXSDK to create the user. The
 * result arrives later in that listener, which builds the user and either finishes login or routes
 * it through authentication. Channel id and name sit in static fields that payHandler reads later.
 */
package com.wx.platform.abs;

import android.app.Activity;
import android.text.TextUtils;

import com.wx.common.tools.LogTools;
import com.wx.platform.callback.WXAuthenticateCallListener;
import com.wx.platform.callback.WXCommonListener;
import com.wx.platform.callback.WXUserCallBackListener;
import com.wx.platform.control.ControlManager;
import com.wx.platform.control.WXControlCenter;
import com.wx.platform.model.WXUser;
import com.wx.platform.net.ReportApi;
import com.wx.platform.utils.UserBuilder;
import com.wx.sdk.WXSDK;
import com.wx.sdk.callback.PCreateUserListener;
import com.wx.sdk.utils.PTools;

import java.util.Map;

public abstract class IChannel extends IPlugin {

    /**
     * All three are static, so writes through this are shared by every instance. channelId holds
     * the raw uid or token of the latest login. channel_id and channel_name come from
     * setChannelProperty, and channel_id goes out with pay uploads.
     */
    public static String channelId;
    public static String channel_id;
    public static String channel_name;

    private static IChannel instance = null;

    /**
     * Uses the public no-arg constructor on the first call. If that fails it returns null and
     * instance stays null, so the next call tries again.
     */
    public static IChannel getInstance() {
        try {
            if (instance == null) {
                instance = (IChannel) Class.forName("com.wx.channel.Channel").getConstructor().newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return instance;
    }

    @Override
    public void exit(Activity activity) {
        WXControlCenter.getInstance().onGameExit();
    }

    @Override
    public void setChannelProperty(String channelId, String channelName) {
        this.channel_id = channelId;
        // An empty or null name falls back to a prefix plus the id; for example, id 123 with an
        // empty name gives 用户123.
        this.channel_name = TextUtils.isEmpty(channelName) ? "用户" + channelId : channelName;
    }

    @Override
    public void onWxLogin(String uid, String nickname, String token, Map<String, String> extras) {
        if (!TextUtils.isEmpty(uid) && extras != null) {
            setChannelProperty(uid, nickname);
            this.channelId = uid;
            extras.put("uid", uid);

            WXUser user = UserBuilder.buildUser(uid, nickname, token, "116", "WX", extras);
            WXControlCenter.getInstance().onLoginSuccess(user);
        } else {
            WXControlCenter.getInstance().onLoginFailure(PTools.getResString(WXControlCenter.currentActivity, "p_tips_login_fail1"));
        }
    }

    @Deprecated
    @Override
    public void onLoginLow(final String token, final String name, final Map<String, String> params, final WXUserCallBackListener listener) {
        if (!TextUtils.isEmpty(token) && params != null) {
            this.channelId = token;
            setChannelProperty(token, name);
            WXSDK.getInstance().setCreateUserListener(new PCreateUserListener() {
                @Override
                public void onCreateSuccess(final String vChannelID, final String vChannelNick, final String vToken, final String vLoginTime, final String vOtherInfo, final String encryptMessage) {
                    params.put("uid", token);
                    WXUser user = UserBuilder.buildUser(token, vChannelNick, vToken, vLoginTime, vOtherInfo, params);
                    if (!TextUtils.isEmpty(encryptMessage)) {
                        if (listener == null) {
                            IChannel.this.authenticateAndLogin(user);
                        } else {
                            listener.authenticate(user);
                        }
                    } else {
                        WXControlCenter.getInstance().onLoginSuccess(user);
                    }
                }

                @Override
                public void onCreateFailure(final String errorMsg) {
                    WXControlCenter.getInstance().onLoginFailure(errorMsg);
                }
            });
            WXSDK.getInstance().createUser(token, name);
        } else {
            WXControlCenter.getInstance().onLoginFailure("登录失败,请重新登录");
        }
    }

    @Override
    public void onLoginNew(final String token, final String name, final Map<String, String> params, final WXUserCallBackListener listener) {
        if (!TextUtils.isEmpty(token) && params != null) {
            this.channelId = token;
            WXSDK.getInstance().setCreateUserListener(new PCreateUserListener() {
                @Override
                public void onCreateSuccess(final String vChannelID, final String vChannelNick, final String vToken,
                                            final String vLoginTime, final String vOtherInfo, final String encryptMessage) {
                    String newUid = vChannelID;
                    if (WXControlCenter.getInstance().getWxSetting().getBoolean("low")) {
                        newUid = token;
                        setChannelProperty(newUid, name);
                    } else {
                        setChannelProperty(newUid, vChannelNick);
                    }
                    // uid in the extras is always the WXSDK id, even when newUid is the token.
                    params.put("uid", vChannelID);

                    WXUser user = UserBuilder.buildUser(newUid, vChannelNick, vToken, vLoginTime, vOtherInfo, params);
                    if (listener == null) {
                        WXControlCenter.getInstance().onLoginSuccess(user);
                    } else {
                        listener.authenticate(user);
                    }
                }

                @Override
                public void onCreateFailure(final String errorMsg) {
                    WXControlCenter.getInstance().onLoginFailure(errorMsg);
                }
            });

            // A non-empty wxchannelid extra selects creation under that channel id.
            if (!TextUtils.isEmpty(params.get("wxchannelid"))) {
                WXSDK.getInstance().createUserByChannelID(token, name, params.get("wxchannelid"));
            } else {
                WXSDK.getInstance().createUser(token, name);
            }
        } else {
            WXControlCenter.getInstance().onLoginFailure("登录失败,请重新登录");
        }
    }

    @Override
    public void payHandler(String orderId, String extra) {
        ReportApi.reportClientPaySuccess(orderId);
        WXCommonListener commonListener = new WXCommonListener() {
            @Override
            public void onSuccess(Object o) {
                onResult((String) o);
            }

            public void onResult(String msg) {
                ControlManager.getInstance().handlePayResult(msg);
            }

            @Override
            public void onFailure(String msg) {
            }
        };
        ReportApi.uploadPayOrder(channel_id, orderId, extra, commonListener);
    }

    /**
     * Login completes either way: success and cancel both call onLoginSuccess with the same user.
     */
    private void authenticateAndLogin(final WXUser user) {
        LogTools.e("", "loading wx authenticate");
        WXControlCenter.getInstance().authenticate(new WXAuthenticateCallListener() {
            @Override
            public void onAuthenticationSucceed(String result) {
                WXControlCenter.getInstance().onLoginSuccess(user);
            }
            @Override
            public void onAuthenticationCancel() {
                WXControlCenter.getInstance().onLoginSuccess(user);
            }
        });
    }
}
