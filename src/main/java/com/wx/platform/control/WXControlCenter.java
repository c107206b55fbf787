/*
 * Connects the game to a channel adapter (IChannel) and to the WXSDK core through one lazily
 * created singleton. Each game-facing call records the Activity and the game's listener, then
 * hands the work to the channel, WXSDK, ControlManager or the order API. Results come back through
 * the listener interfaces this class implements, and it passes them on to whichever game listener
 * is stored. The static settings and channel are shared by all calls, so initConfig and the no-arg
 * init() must run before the other entry points. The canClick and isCanClickP flags stop repeated
 * taps on login, bind and pay.
 */
package com.wx.platform.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.wx.common.tools.LogTools;
import com.wx.common.tools.SpTools;
import com.wx.marker.Marker;
import com.wx.marker.PayProcessor;
import com.wx.platform.abs.IChannel;
import com.wx.platform.callback.WXAccountListener;
import com.wx.platform.callback.WXActivityListener;
import com.wx.platform.callback.WXAuthenticateCallListener;
import com.wx.platform.callback.WXBindCallListener;
import com.wx.platform.callback.WXExitListener;
import com.wx.platform.callback.WXInitListener;
import com.wx.platform.callback.WXLoginListener;
import com.wx.platform.callback.WXLogoutListener;
import com.wx.platform.callback.WXOrderCallBackListener;
import com.wx.platform.callback.WXPayListener;
import com.wx.platform.callback.WXQueryBindingStatusListener;
import com.wx.platform.callback.WXShareListener;
import com.wx.platform.callback.WXSwitchListener;
import com.wx.platform.callback.WXUserCallBackListener;
import com.wx.platform.channel.WXAntiadditionHelper;
import com.wx.platform.model.PMDetail;
import com.wx.platform.model.SubmitData;
import com.wx.platform.model.WXPayInfo;
import com.wx.platform.model.WXSetting;
import com.wx.platform.model.WXUser;
import com.wx.platform.net.ReportApi;
import com.wx.platform.plugin.SharePlugin;
import com.wx.platform.utils.SettingLoader;
import com.wx.platform.utils.SplashScreen;
import com.wx.sdk.WXSDK;
import com.wx.sdk.callback.PAuthenticationCallListener;
import com.wx.sdk.callback.PBindCallListener;
import com.wx.sdk.callback.PInitListener;
import com.wx.sdk.callback.PLoginListener;
import com.wx.sdk.callback.PQueryBindingPhoneStatusListener;
import com.wx.sdk.callback.PThirdListener;
import com.wx.sdk.model.InitInfo;
import com.wx.sdk.model.RoleData;
import com.wx.sdk.model.UserEntity;
import com.wx.sdk.utils.NavigationBarUtil;
import com.wx.sdk.utils.PAlertManager;
import com.wx.sdk.utils.PTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ ClassName WXControlCenter.java
 * @ Description 核心控制类
 */
public class WXControlCenter implements
        WXAccountListener,
        WXExitListener,
        WXInitListener,
        WXLoginListener,
        WXLogoutListener,
        WXPayListener,
        WXSwitchListener {
    private final static String TAG = "WXControlCenter";
    /**
     * Created on first getInstance call and then returned for the rest of the process.
     */
    private static WXControlCenter instance;
    /**
     * 初始化设置
     */
    private static WXSetting setting;
    /**
     * Stays null until the no-arg init() fetches IChannel.getInstance(); every entry point that
     * needs it logs and returns early while it is null.
     */
    private static IChannel channel;
    /**
     * Last Activity passed to any entry point or to onLauncher; login(), authenticate(),
     * onInitSuccess and onTimeOver reuse it when they are given no Activity.
     */
    public static Activity currentActivity;
    /**
     * Game-side listeners, one slot per kind: each call that takes a listener replaces the stored
     * one, and the matching callback of this class forwards to whichever is stored.
     */
    private WXInitListener initListener;
    private WXLoginListener loginListener;
    private WXLogoutListener logoutListener;
    private WXSwitchListener switchListener;
    private WXPayListener payListener;
    private WXActivityListener activityListener;
    private WXAccountListener accountListener;
    private WXExitListener exitListener;
    /**
     * Order from the most recent pay call; read again when the order reply arrives and in
     * onPaySuccess to report the price.
     */
    private WXPayInfo payInfo;
    /**
     * Set when WXSDK hands login to the channel, and never reset in this class; switchAccount uses
     * it to choose between the channel and WXSDK.
     */
    private boolean channelLoggedIn = false;
    /**
     * True from switchAccount until the next login result, so onLoginSuccess and onLoginFailure
     * send that result to the switch listener rather than the login listener.
     */
    private boolean switchingAccount = false;
    /**
     * When true, pay shows a loading view while the order is being created.
     */
    public boolean mPDialogStatus = true;
    /**
     * Cleared while an order request is running and set again by either order reply, so a pay call
     * in that gap fails with the "too frequently" message.
     */
    public boolean isCanClickP = true;
    /**
     * Cleared by lockClicks and restored two seconds later; login and bind return silently while
     * it is false, and pay reports a failure.
     */
    private boolean canClick = true;
    /**
     * Created on the first pay that shows the loading view, then reused to dismiss it.
     */
    private PAlertManager alertManager;

    private WXControlCenter() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the inner check stops two threads that both saw null from each creating one.
     */
    public static WXControlCenter getInstance() {
        if (instance == null) {
            synchronized (WXControlCenter.class) {
                if (instance == null) {
                    instance = new WXControlCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false only when all six ad ids (toutiao, gdt, uc, baidu, kuaishou, iqiyi) are empty
     * or "0"; for example, toutiao_appId "123" with the rest "0" returns true.
     */
    public boolean isAdChannel(WXSetting setting) {
        if (("0".equals(setting.getString("toutiao_appId")) || TextUtils.isEmpty(setting.getString("toutiao_appId"))) &&
                ("0".equals(setting.getString("gdt_userId")) || TextUtils.isEmpty(setting.getString("gdt_userId"))) &&
                ("0".equals(setting.getString("uc_appId")) || TextUtils.isEmpty(setting.getString("uc_appId"))) &&
                ("0".equals(setting.getString("baidu_appId")) || TextUtils.isEmpty(setting.getString("baidu_appId"))) &&
                ("0".equals(setting.getString("kuaishou_appId")) || TextUtils.isEmpty(setting.getString("kuaishou_appId"))) &&
                ("0".equals(setting.getString("iqiyi_appId")) || TextUtils.isEmpty(setting.getString("iqiyi_appId")))) {
            return false;
        }
        return true;
    }

    /**
     * The game listener is not called here; it is reached later from onInitSuccess or
     * onInitFailure of this class.
     */
    public void init(Activity activity, WXInitListener listener) {
        if (activity == null) {
            LogTools.e(TAG, "current activity may be null");
            return;
        }
        currentActivity = activity;
        initListener = listener;
        // getWxSetting returns an empty WXSetting if initConfig has not run, so the channel can be
        // started with no configuration.
        WXSetting setting = getWxSetting();
        // Set before the channel starts: its start-up purchase check (Platform.init) hears the
        // server's verdict through this listener.
        WXSDK.getInstance().setThirdListener(new PThirdListener() {
            @Override
            public void onGGLoginListener() {
                if (channel != null) {
                    channel.loginByOthers(1);
                }
            }

            @Override
            public void onGGBindingListener() {
                // third-party binding is not forwarded to the channel
            }

            @Override
            public void onGGPayListener(String payway) {
                if (channel != null) {
                    channel.payByOthers(1, payway);
                }
            }

            @Override
            public void onCheckOrderListener(boolean isShelves) {
                if (channel != null) {
                    channel.onCheckOrderStatusCallback(isShelves);
                }
            }
        });
        // If the no-arg init() has not run, nothing is initialised and the game's init listener
        // never hears back.
        if (channel != null) {
            LogTools.e(TAG, "init");
            channel.init(activity, setting);
            ControlManager.getInstance().onInit();
        }
    }

    public void onLaunchApp(Activity activity) {
        ControlManager.getInstance().onLaunchApp(activity);
    }

    /**
     * A PLoginListener is registered before WXSDK login starts. An account login is passed to the
     * channel through onWxLogin, and onChannelLogin switches to the channel's own login on the UI
     * thread.
     */
    public void login(final Activity activity, final WXLoginListener listener) {
        LogTools.e(TAG, "login");
        LogTools.e(TAG, "isCanClick:" + canClick);
        if (!canClick) {
            return;
        }
        // The lock is taken before the null checks, so even a call that returns early for a null
        // activity or channel blocks login, bind and pay for two seconds.
        lockClicks();
        if (activity == null) {
            LogTools.e(TAG, "current activity may be null");
            return;
        }
        currentActivity = activity;
        loginListener = listener;
        if (channel == null) {
            LogTools.e(TAG, "iChannel==null");
            return;
        }

        WXSDK.getInstance().setLoginListener(new PLoginListener() {
            @Override
            public void onLoginSuccess(UserEntity userEntity) {
                if (userEntity != null) {
                    // The same uid, account and session id go both as arguments and in this map,
                    // under the keys uid, userName and sessionid.
                    Map<String, String> mExtParams = new HashMap<>();
                    mExtParams.put("uid", userEntity.getUid());
                    mExtParams.put("userName", userEntity.getAccount());
                    mExtParams.put("sessionid", userEntity.getSessionid());
                    onWxLogin(userEntity.getUid(), userEntity.getAccount(), userEntity.getSessionid(), mExtParams);
                } else {
                    // WXControlCenter.this calls the outer onLoginFailure, which picks the switch
                    // or login listener, instead of recursing into this anonymous method.
                    WXControlCenter.this.onLoginFailure(PTools.getResString(activity, "p_tips_login_fail"));
                }
            }

            @Override
            public void onLoginFailure(String msg) {
                WXControlCenter.this.onLoginFailure(msg);
            }

            @Override
            public void onChannelLogin() {
                //渠道登陆逻辑
                channelLoggedIn = true;
                if (channel != null) {
                    runOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            // Anti-addiction login runs before the channel login in the same
                            // UI-thread task.
                            WXAntiadditionHelper.getInstance().login(activity);
                            channel.login(activity);
                        }
                    });
                }
            }
        });
        WXSDK.getInstance().login();
    }

    /**
     * An order is created through ReportApi, and its reply decides the payment route: the
     * channel's own pay or PayProcessor. Both canClick and isCanClickP must be true. Otherwise the
     * listener gets the "too frequently" failure, but only if payInfo and listener are non-null.
     */
    public void pay(final Activity activity, final WXPayInfo payInfo, final WXPayListener listener) {
        LogTools.e(TAG, "pay");
        LogTools.e(TAG, "isCanClick:" + canClick + "," + isCanClickP);
        if (canClick && isCanClickP) {
            // Locked before the null checks, so an early return still blocks clicks for two
            // seconds.
            lockClicks();
            if (activity == null) {
                LogTools.e(TAG, "current activity may be null");
                return;
            }
            currentActivity = activity;
            payListener = listener;
            this.payInfo = payInfo;
            if (channel == null) {
                LogTools.e(TAG, "iChannel==null");
                return;
            }
            // An empty channel_id ends the call with the p_tips_login_fail1 failure before any
            // order or loading view.
            if (TextUtils.isEmpty(IChannel.channel_id)) {
                listener.onPayFailure(PTools.getResString(activity, "p_tips_login_fail1"), this.payInfo.getOrderId());
                return;
            }
            if (mPDialogStatus) {
                if (alertManager == null) {
                    alertManager = new PAlertManager();
                }
                alertManager.showLoadingView(activity, PTools.getResString(activity, "p_c_loading"));
            }
            // Cleared only once all checks have passed; both order replies set it back.
            isCanClickP = false;
            ReportApi.createOrder(IChannel.channel_id, IChannel.channel_name, this.payInfo, new WXOrderCallBackListener() {
                @Override
                public void orderFailure(final String msg) {
                    isCanClickP = true;
                    if (alertManager != null) {
                        alertManager.dissmissLoadingView();
                    }
                    // The failure reaches the game only after the user taps OK on the message
                    // dialog.
                    PAlertManager.showMessageOK(activity, msg, new PAlertManager.onClickListener() {
                        @Override
                        public void onClick() {
                            listener.onPayFailure(msg, WXControlCenter.this.payInfo.getOrderId());
                        }
                    });
                }

                @Override
                public void orderSuccess(List<PMDetail> list, String orderId) {
                    isCanClickP = true;
                    if (alertManager != null) {
                        alertManager.dissmissLoadingView();
                    }
                    // The reply goes ahead when either order id is null or the two match; for
                    // example, reply "A1" for stored "A1" goes ahead, while reply "A2" for stored
                    // "A1" fails with p_c_create_order_fail.
                    if (orderId == null || WXControlCenter.this.payInfo.getOrderId() == null
                            || orderId.equals(WXControlCenter.this.payInfo.getOrderId())) {
                        if (list != null && list.size() > 0) {
                            // A single method with paytype "6", or a null or empty list, goes to
                            // the channel. Any other list goes to PayProcessor, but only when the
                            // settings report isSuccessful(); otherwise nothing further happens.
                            if (list.size() == 1 && "6".equals(list.get(0).getPaytype())) {
                                payByChannel();
                            } else {
                                if (getWxSetting().isSuccessful()) {
                                    Marker mCurrentMarker = new Marker() {
                                    };
                                    // The price is passed as its string form, unconverted, unlike
                                    // onPaySuccess, which divides it by 100.
                                    PayProcessor.getInstance().startPay(activity, list, WXControlCenter.this.payInfo.getOrderId(),
                                            WXControlCenter.this.payInfo.getProductName(), String.valueOf(WXControlCenter.this.payInfo.getPrice()), mCurrentMarker);
                                }
                            }
                        } else {
                            payByChannel();
                        }
                    } else {
                        listener.onPayFailure(PTools.getResString(activity, "p_c_create_order_fail"), orderId);
                    }
                }

                // Used by both routing branches; runs channel.pay on the UI thread with the stored
                // payInfo.
                public void payByChannel() {
                    runOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            channel.pay(activity, WXControlCenter.this.payInfo);
                        }
                    });
                }
            });
        } else {
            if (payInfo != null && listener != null) {
                listener.onPayFailure(PTools.getResString(activity, "p_tips_operation_too_frequently"), payInfo.getOrderId());
            }
        }
    }

    /**
     * 切换账号
     *
     * @param activity 上下文
     * @param listener 账号切换回调
     */
    @Deprecated
    public void switchAccount(final Activity activity, WXSwitchListener listener) {
        // If the channel handled login, the channel switches the account; otherwise WXSDK logs out
        // and logs in again automatically. The result is read through switchingAccount in the
        // login callbacks.
        if (activity == null) {
            LogTools.e(TAG, "current activity may be null");
            return;
        }
        LogTools.e(TAG, "switchAccount");
        currentActivity = activity;
        switchListener = listener;
        // Set before the channel check, so when channel is null the flag stays true and the next
        // login result goes to the switch listener.
        switchingAccount = true;
        if (channel == null) {
            LogTools.e(TAG, "iChannel==null");
            return;
        }
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                if (channelLoggedIn) {
                    channel.switchAccount(activity);
                } else {
                    WXSDK.getInstance().logout();
                    WXSDK.getInstance().autoLogin();
                }
            }
        });
    }

    /**
     * 提交角色数据
     */
    public void submitRoleData(final Activity activity, SubmitData submitData) {
        // The data is stamped with the channel id and name, using the id when the name is empty,
        // then sent to the channel, ControlManager and WXSDK. WXSDK receives a RoleData holding
        // only role id, name, level, zone id and zone name.
        if (activity == null) {
            LogTools.e(TAG, "current activity may be null");
            return;
        }
        if (channel == null) {
            LogTools.e(TAG, "iChannel==null");
            return;
        }
        submitData.setSdkUid(IChannel.channel_id);
        submitData.setSdkName(TextUtils.isEmpty(IChannel.channel_name) ? IChannel.channel_id : IChannel.channel_name);
        channel.submitRoleData(activity, submitData);
        ControlManager.getInstance().onSubmitRoleData(activity, submitData);
        RoleData roleData = new RoleData();
        roleData.setRoleId(submitData.getRoleId());
        roleData.setRoleName(submitData.getRoleName());
        roleData.setRoleLevel(submitData.getRoleLevel());
        roleData.setZoneId(submitData.getZoneId());
        roleData.setZoneName(submitData.getZoneName());
        WXSDK.getInstance().submitRoleData(roleData);
    }

    /**
     * 登出
     *
     * @param activity 上下文
     * @param listener 登出回调
     */
    public void logout(final Activity activity, WXLogoutListener listener) {
        // On the UI thread, Activity.runOnUiThread runs the channel logout at once, before
        // WXSDK.logout. From another thread it is queued, so WXSDK.logout may run first.
        if (activity == null) {
            LogTools.e(TAG, "current activity may be null");
            return;
        }
        if (channel == null) {
            LogTools.e(TAG, "iChannel==null");
            return;
        }
        LogTools.e(TAG, "logout");
        currentActivity = activity;
        // The channel's result returns through onLogoutSuccess or onLogoutFailure, which forward
        // to this stored listener.
        logoutListener = listener;
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                channel.logout(activity);
            }
        });
        WXSDK.getInstance().logout();
    }

    /**
     * 退出
     *
     * @param activity 上下文
     * @param listener 退出回调
     */
    public void exit(final Activity activity, WXExitListener listener) {
        // Unlike logout, the listener and activity are stored before the channel check, so a later
        // exit callback still reaches this listener.
        if (activity == null) {
            LogTools.e(TAG, "current activity may be null");
            return;
        }
        LogTools.e(TAG, "exit");
        currentActivity = activity;
        exitListener = listener;
        if (channel == null) {
            LogTools.e(TAG, "iChannel==null");
            return;
        }
        // The same ordering rule as in logout applies: off the UI thread, WXSDK.exit may run
        // before channel.exit.
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                channel.exit(activity);
            }
        });
        WXSDK.getInstance().exit();
    }

    /**
     * 绑定
     *
     * @param activity 上下文
     * @param listener 绑定回调
     */
    public void bind(final Activity activity, final WXBindCallListener listener) {
        // Shares the two-second lock with login and pay but never touches the channel; WXSDK's
        // bind result is passed to the listener unchanged.
        LogTools.e(TAG, "bind");
        LogTools.e(TAG, "isCanClick:" + canClick);
        if (!canClick) {
            return;
        }
        lockClicks();
        if (activity == null) {
            LogTools.e(TAG, "current activity may be null");
            return;
        }
        currentActivity = activity;
        WXSDK.getInstance().bindingMobile(new PBindCallListener() {
            @Override
            public void onBindSucceed(String userName) {
                listener.onBindSucceed(userName);
            }

            @Override
            public void onBindFailure(String msg) {
                listener.onBindFailure(msg);
            }
        });
    }

    /**
     * 查询绑定状态
     *
     * @param listener 查询回调
     */
    public void queryBindingStatus(final WXQueryBindingStatusListener listener) {
        // Needs no Activity or channel; a null listener is tolerated, and the result is then
        // dropped.
        LogTools.e(TAG, "queryBindingStatus...");
        WXSDK.getInstance().queryBindingStatus(new PQueryBindingPhoneStatusListener() {
            @Override
            public void onSucceed(boolean isBinding) {
                if (listener != null) {
                    listener.onSucceed(isBinding);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (listener != null) {
                    listener.onFailure(msg);
                }
            }
        });
    }

    /**
     * 实名认证
     *
     * @param listener 实名认证回调
     */
    public void authenticate(final WXAuthenticateCallListener listener) {
        // currentActivity is only checked here, not passed on, so some earlier entry point must
        // have set it.
        if (currentActivity == null || listener == null) {
            LogTools.e(TAG, "current activity may be null");
            return;
        }
        LogTools.e(TAG, "authenticate");
        WXSDK.getInstance().authenticate(new PAuthenticationCallListener() {
            @Override
            public void onAuthenticationSucceed(String userName) {
                listener.onAuthenticationSucceed(userName);
            }

            @Override
            public void onAuthenticationCancel() {
                listener.onAuthenticationCancel();
            }
        });
    }

    /**
     * 分享
     *
     * @param activity    上下文
     * @param shareTitle  分享标题
     * @param shareDesc   分享描述
     * @param shareImgUrl 分享图片路径
     * @param shareUrl    分享链接
     * @param url         分享链接
     * @param listener    分享回调
     */
    public void share(Activity activity,
                      String shareTitle,
                      String shareDesc,
                      String shareImgUrl,
                      String shareUrl,
                      String url,
                      WXShareListener listener) {
        // Has no click lock and no channel check; the share result goes straight to the given
        // listener through SharePlugin.
        if (activity == null) {
            LogTools.e(TAG, "current activity may be null");
            return;
        }
        LogTools.e(TAG, "share");
        SharePlugin.getInstance().showShare(activity, shareTitle, shareDesc, shareImgUrl, shareUrl, url, listener);
    }

    /**
     * 控制点击次数
     */
    private void lockClicks() {
        // new Handler() binds to the calling thread's Looper, so callers must be on a Looper
        // thread such as the UI thread. Since login, bind and pay never call this while canClick
        // is false, only one reset is pending at a time.
        canClick = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canClick = true;
            }
        }, 2000);
    }

    public void setActivityListener(WXActivityListener listener) {
        activityListener = listener;
    }

    /**
     * Keeps a single listener, replacing any earlier one.
     */
    public void addAccountListener(WXAccountListener listener) {
        accountListener = listener;
    }

    /**
     * Hands a WXSDK account login to the channel; it does nothing when channel is null.
     */
    public void onWxLogin(String uid, String uname, String sessionid, Map<String, String> mExtParams) {
        if (channel == null) {
            LogTools.e(TAG, "iChannel==null");
            return;
        }
        channel.onWxLogin(uid, uname, sessionid, mExtParams);
    }

    /**
     * Passes the login straight to the channel with the caller's listener; this class does not see
     * the result.
     */
    @Deprecated
    public void onLoginLow(String channelId, String channelName, Map<String, String> mExtParams, WXUserCallBackListener listener) {
        if (channel == null) {
            LogTools.e(TAG, "iChannel==null");
            return;
        }
        channel.onLoginLow(channelId, channelName, mExtParams, listener);
    }

    /**
     * Same delegation as onLoginLow, through the channel's onLoginNew.
     */
    public void onLoginNew(String channelId, String channelName, Map<String, String> mExtParams, WXUserCallBackListener listener) {
        if (channel == null) {
            LogTools.e(TAG, "iChannel==null");
            return;
        }
        channel.onLoginNew(channelId, channelName, mExtParams, listener);
    }

    public void getInfant(String loginname, String cardno) {
        WXSDK.getInstance().getInfant(loginname, cardno);
    }

    /**
     * Returns IChannel.channelId, a different field from IChannel.channel_id, which pay and
     * submitRoleData use.
     */
    public String getChannelId() {
        return IChannel.channelId;
    }

    ///////////////////////////////////////////////////////////////////////////
    // activity
    ///////////////////////////////////////////////////////////////////////////
    public void init() {
        // Must run before init(activity, listener) and the other entry points; later calls keep
        // the first channel instance.
        if (channel == null) {
            channel = IChannel.getInstance();
        }
    }

    /**
     * Game listener first, then window changes from settings, the splash screen and
     * ControlManager. full_screen "1" extends into display cutouts on API 28 and above, and
     * hide_navbar "1" hides the navigation bar.
     */
    public void onCreate(Activity activity) {
        LogTools.e(TAG, "version: 8.0.3");
        if (activityListener != null) {
            LogTools.e(TAG, "onCreate");
            activityListener.onCreate(activity);
        }
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if ("1".equals(getWxSetting().getString("full_screen"))) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                    window.setAttributes(lp);
                }
                if ("1".equals(getWxSetting().getString("hide_navbar"))) {
                    NavigationBarUtil.hideNavigationBar(window);
                }
            }
        }
        // Reads the static setting directly rather than getWxSetting, so initConfig must have run
        // before onCreate.
        SplashScreen.show(activity, setting.getInt("time"), setting.getString("color"), new SplashScreen.SplashCallback() {
            @Override
            public void onFinish() {
            }
        });
        ControlManager.getInstance().onCreate(activity);
    }

    /**
     * Gives the game listener both onCreate and onNewIntent with the launch intent. No window,
     * splash or ControlManager steps run here.
     */
    public void onLaunchCreate(Activity activity) {
        if (activityListener != null) {
            LogTools.e(TAG, "onLaunchCreate");
            activityListener.onCreate(activity);
            activityListener.onNewIntent(activity, activity.getIntent());
        }
    }

    /**
     * Only records the Activity, so that later calls such as login() or authenticate() have one.
     */
    public void onLauncher(final Activity activity) {
        currentActivity = activity;

    }

    public void onStart(Activity activity) {
        if (activityListener != null) {
            LogTools.e(TAG, "onStart");
            activityListener.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (activityListener != null) {
            LogTools.e(TAG, "onRestart");
            activityListener.onRestart(activity);
        }
    }

    /**
     * Order is game listener, then ControlManager, then WXSDK; onPause and onDestroy follow the
     * same order.
     */
    public void onResume(Activity activity) {
        if (activityListener != null) {
            LogTools.e(TAG, "onResume");
            activityListener.onResume(activity);
        }
        ControlManager.getInstance().onResume(activity);
        WXSDK.getInstance().onResume();
    }

    public void onPause(Activity activity) {
        if (activityListener != null) {
            LogTools.e(TAG, "onPause");
            activityListener.onPause(activity);
        }
        ControlManager.getInstance().onPause(activity);
        WXSDK.getInstance().onPause();

    }

    public void onStop(Activity activity) {
        if (activityListener != null) {
            LogTools.e(TAG, "onStop");
            activityListener.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (activityListener != null) {
            LogTools.e(TAG, "onDestroy");
            activityListener.onDestroy(activity);
        }
        ControlManager.getInstance().onDestroy(activity);
        WXSDK.getInstance().onDestroy();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (activityListener != null) {
            LogTools.e(TAG, "onNewIntent");
            activityListener.onNewIntent(activity, intent);
        }
    }

    /**
     * The game listener sees the result before WXSDK does.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activityListener != null) {
            LogTools.e(TAG, "onActivityResult");
            activityListener.onActivityResult(activity, requestCode, resultCode, data);
        }
        WXSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration config) {
        if (activityListener != null) {
            LogTools.e(TAG, "onConfigurationChanged");
            activityListener.onConfigurationChanged(activity, config);
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle bundle) {
        if (activityListener != null) {
            LogTools.e(TAG, "onSaveInstanceState");
            activityListener.onSaveInstanceState(activity, bundle);
        }
    }

    public void onRestoreInstanceState(Activity activity, Bundle bundle) {
        if (activityListener != null) {
            LogTools.e(TAG, "onRestoreInstanceState");
            activityListener.onRestoreInstanceState(activity, bundle);
        }
    }

    /**
     * The permission result is given in turn to the game listener, WXSDK and ControlManager.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (activityListener != null) {
            LogTools.e(TAG, "onRequestPermissionsResult");
            activityListener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        WXSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        ControlManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The fallback WXSetting is new on each call and never stored, so the error is logged again
     * every time and values set on it are lost.
     */
    public WXSetting getWxSetting() {
        if (setting != null) {
            return setting;
        } else {
            LogTools.e(TAG, "初始化失败,检查WXApplication配置");
            return new WXSetting();
        }
    }

    /**
     * Must run before onCreate and init, which read settings through the static field or
     * getWxSetting.
     */
    public void initConfig(Context context) {
        setting = SettingLoader.getInstance().load(context);
        LogTools.e(TAG, "initConfig ");
        SpTools.getInstance().init(context);
    }

    /**
     * activity must be non-null; from the UI thread the runnable runs at once, otherwise it is
     * queued.
     */
    public void runOnUiThread(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Retries login with the last activity and login listener; it returns silently if either is
     * missing.
     */
    public void login() {
        if (currentActivity == null) {
            return;
        }
        if (loginListener != null) {
            login(currentActivity, loginListener);
        }
    }

    /**
     * Runs once the channel has initialised: builds InitInfo from settings and starts WXSDK. The
     * game's init listener hears only WXSDK's result, through the PInitListener registered here.
     */
    @Override
    public void onInitSuccess() {

        LogTools.e(TAG, "onInitSuccess...");

        InitInfo initInfo = new InitInfo();
        WXSetting setting = getWxSetting();
        String channelId = setting.getString("channel");
        // Prefers "site" and "key", falling back to "play800_site" and "play800_key" when absent;
        // for example, settings holding only play800_key give that value as the key.
        String site = setting.getString(setting.containsKey("site") ? "site" : "play800_site");
        String key = setting.getString(setting.containsKey("key") ? "key" : "play800_key");
        String aid = setting.getString("play800_aid");
        initInfo.setAid(aid);
        initInfo.setChannelId(channelId);
        initInfo.setSite(site);
        initInfo.setKey(key);
        WXSDK.getInstance().setInitListener(new PInitListener() {
            @Override
            public void onInitSuccess(String channelId) {
                if (initListener != null) {
                    initListener.onInitSuccess();
                }
            }

            @Override
            public void onInitFailure(String msg) {
                if (initListener != null) {
                    initListener.onInitFailure(msg);
                }
            }
        });
        // Only "1" turns on captcha and cloud gaming, while continue_infant stays on for any value
        // other than "0".
        String isCaptchaStatus = setting.getString("captcha_status");
        WXSDK.getInstance().setCaptchaStatus(isCaptchaStatus.equals("1"));
        String isCloudGaming = setting.getString("cloud_gaming");
        WXSDK.getInstance().setCloudGaming(isCloudGaming.equals("1"));
        String open_continue_infant = setting.getString("continue_infant");
        WXSDK.getInstance().setContinueInfant(!open_continue_infant.equals("0"));
        WXSDK.getInstance().setFirstPtitle(setting.getString("first_ptitle"));
        // Uses the Activity recorded by init(activity, listener).
        WXSDK.getInstance().initSDK(currentActivity, initInfo);
    }

    @Override
    public void onInitFailure(String msg) {
        if (initListener != null) {
            initListener.onInitFailure(msg);
        }
    }

    /**
     * A pending switch takes priority and ends the call. The float tool is shown only after a
     * plain login with a stored listener.
     */
    @Override
    public void onLoginSuccess(final WXUser user) {
        /**
         * 账号切换成功
         */
        if (switchListener != null && switchingAccount) {
            switchingAccount = false;
            switchListener.onSwitchSuccess(user);
            return;
        }
        /**
         * 登录成功
         */
        if (loginListener != null) {
            loginListener.onLoginSuccess(user);
            WXSDK.getInstance().showFloatTool();
        }
    }

    /**
     * Routing matches onLoginSuccess, so a switch failure clears switchingAccount and never
     * reaches the login listener.
     */
    @Override
    public void onLoginFailure(String msg) {
        /**
         * 账号切换失败
         */
        if (switchListener != null && switchingAccount) {
            switchingAccount = false;
            switchListener.onSwitchFailure(msg);
            return;
        }
        /**
         * 登录失败
         */
        if (loginListener != null) {
            loginListener.onLoginFailure(msg);
        }
    }

    @Override
    public void onLogoutSuccess() {
        if (logoutListener != null) {
            logoutListener.onLogoutSuccess();
        }
    }

    @Override
    public void onLogoutFailure(String msg) {
        if (logoutListener != null) {
            logoutListener.onLogoutFailure(msg);
        }
    }

    @Override
    public void onAccountLogout() {
        if (accountListener != null) {
            accountListener.onAccountLogout();
        }
    }

    /**
     * The account listener is told first, and time_over "1" stops there. Otherwise the activity
     * finishes, or the process is killed when there is none. force_close other than "0" then kills
     * the process as well: for example, force_close "0" only finishes the activity. A null setting
     * skips both checks.
     */
    @Override
    public void onTimeOver() {
        if (accountListener != null) {
            accountListener.onTimeOver();
        }
        if (setting != null && setting.getString("time_over").equals("1")) {
            return;
        }
        if (currentActivity != null) {
            currentActivity.finish();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        //判断是否需要强制关闭
        if (setting != null && !setting.getString("force_close").equals("0")) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Forwards without checking switchingAccount, unlike the route through onLoginSuccess.
     */
    @Override
    public void onSwitchSuccess(final WXUser user) {
        if (switchListener != null) {
            switchListener.onSwitchSuccess(user);
        }
    }

    @Override
    public void onSwitchFailure(String msg) {
        if (switchListener != null) {
            switchListener.onSwitchFailure(msg);
        }
    }

    /**
     * Kills the process only when force_close is exactly "1", unlike onTimeOver, which kills for
     * any value but "0".
     */
    @Override
    public void onExitSuccess() {
        if (exitListener != null) {
            exitListener.onExitSuccess();
        }
        if (setting != null && setting.getString("force_close").equals("1")) {
            Log.i("wx_point", "关闭.");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onGameExit() {
        if (exitListener != null) {
            exitListener.onGameExit();
        }
    }

    @Override
    public void onExitFailure(String msg) {
        if (exitListener != null) {
            exitListener.onExitFailure(msg);
        }
    }

    /**
     * The price is divided by 100 in double arithmetic, so 648 reports "6.48" and 600 reports
     * "6.0". The channel is told only when a pay call has stored payInfo.
     */
    @Override
    public void onPaySuccess(String orderId) {
        if (payListener != null) {
            payListener.onPaySuccess(orderId);
        }
        if (channel != null && payInfo != null) {
            channel.payHandler(orderId, ((payInfo.getPrice() * 1.0) / 100) + "");
        }
    }

    /**
     * Only the game listener is told; the channel gets no failure notice.
     */
    @Override
    public void onPayFailure(String msg, String orderId) {
        if (payListener != null) {
            payListener.onPayFailure(msg, orderId);
        }
    }
}
