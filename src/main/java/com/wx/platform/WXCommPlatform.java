/*
 * Drives SDK start-up for a host activity. This singleton loads an endpoint config file, may show
 * a privacy-agreement dialog and may request the phone-state permission before handing off to
 * WXControlCenter. onCreate picks one of three paths from the in-memory agreed flag and the
 * permissions_dialog setting. Each path ends in launchAndInit or initAfterLaunch, which report
 * consent once and call WXControlCenter.init, unless the user refuses or a network, config or
 * permission failure goes to the listener instead. Agreement progress persists across launches in
 * SPutils keys, while the activity, init listener, fetched deal version and the once-only privacy
 * flag are shared fields.
 */
package com.wx.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.wx.common.tools.SpTools;
import com.wx.platform.callback.WXAccountListener;
import com.wx.platform.callback.WXCallBackListener;
import com.wx.platform.callback.WXDealContentListener;
import com.wx.platform.callback.WXDealVersionListener;
import com.wx.platform.callback.WXExitListener;
import com.wx.platform.callback.WXInitListener;
import com.wx.platform.callback.WXLoginListener;
import com.wx.platform.callback.WXLogoutListener;
import com.wx.platform.callback.WXPayListener;
import com.wx.platform.callback.WXPrivacyStatusListener;
import com.wx.platform.callback.WXSwitchBoolListener;
import com.wx.platform.control.WXControlCenter;
import com.wx.platform.model.SubmitData;
import com.wx.platform.model.WXPayInfo;
import com.wx.platform.model.WXSetting;
import com.wx.platform.net.DomainFetchListener;
import com.wx.platform.net.Endpoints;
import com.wx.platform.net.ReportApi;
import com.wx.platform.utils.PermissionHelper;
import com.wx.sdk.utils.PAlertManager;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXCommPlatform {

    /**
     * Created lazily by getInstance, so all state below lives for the whole process.
     */
    private static WXCommPlatform instance = null;
    /**
     * Set by onCreate and onLauncher; loadUrlConfigFrom and the network-error retry read it, so
     * one of those must run before any config load.
     */
    public Activity activity = null;
    /**
     * Stored only by onCreate; config-load failures and the retry dialog report to this listener,
     * so on the onLauncher path it stays null unless onCreate ran earlier.
     */
    private WXInitListener initListener = null;
    
    // 隐私同意回调
    private WXPrivacyStatusListener privacyListener = null;
    /**
     * Keeps privacyListener to at most one answer; nothing in this class clears it, so a retried
     * onCreate does not notify again.
     */
    private boolean privacyCallbackFired = false;

    // 协议版本缓存
    private int dealVersion = -1;

    // 用户是否已同意协议
    private boolean userAgreed = false;

    private WXCommPlatform(){
    }

    /**
     * Creation happens under the class lock after a second null check; every later call returns
     * the same object.
     */
    public static WXCommPlatform getInstance() {
        if (null == instance) {
            synchronized (WXCommPlatform.class) {
                if (null == instance) {
                    instance = new WXCommPlatform();
                }
            }
        }
        return instance;
    }

    /**
     * 设置用户是否已同意协议
     */
    public void setUserAgreed(boolean agreed) {
        // Held only in memory, so the caller must set it before onCreate on each launch; true
        // skips both agreement dialogs and goes to config loading, then the phone-permission
        // check.
        this.userAgreed = agreed;
    }

    public void onCreate(final Activity act, final WXInitListener listener) {
        WXControlCenter.getInstance().init();
        WXControlCenter.getInstance().onCreate(act);
        activity = act;
        initListener = listener;

        // Read once and captured by the callbacks below; a retry through the error dialog reruns
        // onCreate and reads it again.
        final WXSetting wxSetting = WXControlCenter.getInstance().getWxSetting();

        // 核心入口逻辑
        if (userAgreed) {
            // 用户已同意协议，跳过弹框
            loadUrlConfig(new Callback() {
                @Override
                public void run() {
                    // With agreement already given, the two-day timestamp rule decides whether the
                    // phone permission is asked.
                    initWithPhonePermission(act, listener);
                }
            });
        } else if (!"0".equals(wxSetting.getString("permissions_dialog"))) {
            // 请求协议开关与协议版本后决定是否弹框
            loadUrlConfig(new Callback() {
                @Override
                public void run() {
                    ReportApi.getSwitchBool(new WXSwitchBoolListener() {
                        @Override
                        public void onSuccess(final boolean isNewOpen) {
                            // The switch result is saved before the version request, so it stays
                            // stored even if that request then fails.
                            SPutils.getUtils(act).putBoolean("SP_WX_XIEYI_SWITCH", isNewOpen);
                            ReportApi.getDealVersion(new WXDealVersionListener() {
                                @Override
                                public void onSuccess(int version) {
                                    dealVersion = version;
                                    // Both stored values are read before the block below may write
                                    // them, so on a first run localDealVersion is still -1 and the
                                    // update dialog cannot be chosen.
                                    boolean isFirstDeal = SPutils.getUtils(act).getBoolean("SP_WX_FIRST_DEAL_PERMISSION_DIALOG", false);
                                    int localDealVersion = SPutils.getUtils(act).getInt("SP_WX_DEAL_VERSION", -1);
                                    // The first-run switch status is written only while it is
                                    // unset (-1), so the switch seen on the very first run decides
                                    // whether the first dialog can ever show. Example: a first run
                                    // with switch on and server version 3 stores status 1 and
                                    // version 3, then shows the first dialog; a first run with
                                    // switch off stores 0, and later launches skip the first
                                    // dialog even when the switch is on.
                                    if (-1 == SPutils.getUtils(act).getInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", -1)) {
                                        SPutils.getUtils(act).putInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", isNewOpen ? 1 : 0);
                                        SPutils.getUtils(act).putInt("SP_WX_DEAL_VERSION", version);
                                    }
                                    // Order matters: the first dialog wins while its done-flag is
                                    // false; otherwise a server version above a known local one
                                    // (say 4 over 3) shows the update dialog; anything else
                                    // records the version, marks the first dialog done and starts
                                    // without a dialog.
                                    if (!isFirstDeal && 1 == SPutils.getUtils(act).getInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", -1)) {
                                        // 首次隐私协议弹框
                                        fetchDealContent(act, wxSetting, listener);
                                    } else if (localDealVersion != -1 && version > localDealVersion) {
                                        // 更新协议弹框
                                        showUpdateDealAlert(act, wxSetting, listener);
                                    } else {
                                        // Reached with no dialog shown, so the current server
                                        // version counts as accepted.
                                        SPutils.getUtils(act).putInt("SP_WX_DEAL_VERSION", version);
                                        SPutils.getUtils(act).putBoolean("SP_WX_FIRST_DEAL_PERMISSION_DIALOG", true);
                                        // No phone permission is asked when the setting loaded,
                                        // permissions is "0" and both appId settings are empty or
                                        // "0"; the same test recurs in the skip-dialog branch and
                                        // after agreement.
                                        if (wxSetting.isSuccessful() && "0".equals(wxSetting.getString("permissions"))
                                                && (TextUtils.isEmpty(wxSetting.getString("kuaishou_appId")) || "0".equals(wxSetting.getString("kuaishou_appId")))
                                                && (TextUtils.isEmpty(wxSetting.getString("baidu_appId")) || "0".equals(wxSetting.getString("baidu_appId")))) {
                                            initAfterLaunch(act, listener);
                                        } else {
                                            // Any other setting still goes through the two-day
                                            // phone-permission check.
                                            initWithPhonePermission(act, listener);
                                        }
                                    }
                                }
                                @Override
                                public void onFailure(String s) {
                                    // A failed version request shows the retry dialog and also
                                    // reports failure, so the listener may get onInitFailure
                                    // before a retried onCreate succeeds.
                                    showNetworkErrorDialog(act);
                                    if (listener != null) listener.onInitFailure(WXCallBackListener.TXT_NET_ERROR);
                                }
                            });
                        }
                        @Override
                        public void onFailure(String s) {
                            // Same handling when the switch request fails; the version request is
                            // then never made.
                            showNetworkErrorDialog(act);
                            if (listener != null) listener.onInitFailure(WXCallBackListener.TXT_NET_ERROR);
                        }
                    });
                }
            });
        } else {
            // 跳过弹框，直接申请权限
            if (wxSetting.isSuccessful() && "0".equals(wxSetting.getString("permissions"))
                    && (TextUtils.isEmpty(wxSetting.getString("kuaishou_appId")) || "0".equals(wxSetting.getString("kuaishou_appId")))
                    && (TextUtils.isEmpty(wxSetting.getString("baidu_appId")) || "0".equals(wxSetting.getString("baidu_appId")))) {
                // Config has not been loaded on this branch, so launchAndInit loads it before
                // init.
                launchAndInit(act, listener);
            } else {
                // The phone permission is requested directly here, without the two-day timestamp
                // check that initWithPhonePermission applies.
                PermissionHelper.getInstance().requestPermission(act, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // As in the other flows, a grant below SDK 29 fails init only for ad
                        // channels, and a denial still proceeds.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            launchAndInit(act, listener);
                        } else if (WXControlCenter.getInstance().isAdChannel(WXControlCenter.getInstance().getWxSetting())) {
                            if (listener != null) listener.onInitFailure(WXCallBackListener.TXT_Permission_ERROR);
                        } else {
                            launchAndInit(act, listener);
                        }
                    }
                    @Override
                    public void onDenied() {
                        launchAndInit(act, listener);
                    }
                }, Manifest.permission.READ_PHONE_STATE);
            }
        }
    }

    /**
     * 带电话权限检查的init（两天过期+广告频道检查）
     */
    private void initWithPhonePermission(final Activity act, final WXInitListener listener) {
        // The timestamp is stored as a decimal string; a missing key gives "0", and an unparsable
        // value leaves t at 0.
        String phoneTime = SPutils.getUtils(act).getString("SP_WX_PERMISSION_TIME_PHONE", "0");
        long t = 0;
        try {
            t = Long.parseLong(phoneTime);
        } catch (Exception ignored) {}
        // Expired once two days (172,800,000 ms, within int range) have passed since the stored
        // time; the default "0" is expired on any current clock, while an empty stored string
        // never counts as expired.
        boolean expired = !TextUtils.isEmpty(phoneTime) && (t + (1000 * 60 * 60 * 24 * 2)) <= System.currentTimeMillis();
        // A recent timestamp lets non-ad channels skip the check; ad channels always reach the
        // permission test below.
        if (!expired && !WXControlCenter.getInstance().isAdChannel(WXControlCenter.getInstance().getWxSetting())) {
            initAfterLaunch(act, listener);
            return;
        }
        if (!PermissionHelper.getInstance().hasPermission(act, Manifest.permission.READ_PHONE_STATE)) {
            // Writing the time before asking means that even a denial suppresses the next check
            // for two days on non-ad channels.
            SPutils.getUtils(act).putString("SP_WX_PERMISSION_TIME_PHONE", "" + System.currentTimeMillis());
            PermissionHelper.getInstance().requestPermission(act, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    // Refreshed on grant to the time of the answer.
                    SPutils.getUtils(act).putString("SP_WX_PERMISSION_TIME_PHONE", "" + System.currentTimeMillis());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        initAfterLaunch(act, listener);
                    } else if (WXControlCenter.getInstance().isAdChannel(WXControlCenter.getInstance().getWxSetting())) {
                        if (listener != null) listener.onInitFailure(WXCallBackListener.TXT_Permission_ERROR);
                    } else {
                        initAfterLaunch(act, listener);
                    }
                }
                @Override
                public void onDenied() {
                    initAfterLaunch(act, listener);
                }
            }, Manifest.permission.READ_PHONE_STATE);
        } else {
            // Permission already held: init runs without asking and without touching the
            // timestamp.
            initAfterLaunch(act, listener);
        }
    }

    // =================== 隐私合规协议弹框 ===================

    /**
     * 拉取协议文案后显示首次隐私弹框
     */
    private void fetchDealContent(final Activity act, final WXSetting wxSetting, final WXInitListener listener) {
        // The loading view covers the wait for the agreement text and is dismissed on both
        // outcomes before the dialog opens.
        final PAlertManager alertManager = new PAlertManager();
        alertManager.showLoadingView(act, "");
        ReportApi.getDealContent(new WXDealContentListener() {
            @Override
            public void onSuccess(String firstDealContent, String secondaryDealContent) {
                alertManager.dissmissLoadingView();
                // The texts reach the dialog through static fields on PAlertManager rather than as
                // arguments.
                PAlertManager.firstDealContent = firstDealContent;
                PAlertManager.secondaryDealContent = secondaryDealContent;
                showDealAlert(act, wxSetting, listener);
            }
            @Override
            public void onFailure(String s) {
                alertManager.dissmissLoadingView();
                // 降级使用默认文案
                showDealAlert(act, wxSetting, listener);
            }
        });
    }

    /**
     * First-time agreement dialog. Agreeing persists the agreement state and continues start-up;
     * refusing reports false to the privacy listener, finishes the activity and, unless
     * force_close is "0", kills the process.
     */
    private void showDealAlert(final Activity act, final WXSetting wxSetting, final WXInitListener listener) {
        PAlertManager.showDealAlertDialog(act,
                wxSetting.getString("deal_private"),
                wxSetting.getString("deal_user"),
                new PAlertManager.OnWxAlertDialogClickListener() {
                    @Override
                    public void onClickRightBtn() {
                        if (privacyListener != null && !privacyCallbackFired) {
                            privacyCallbackFired = true;
                            privacyListener.onPrivacyStatusCallback(true);
                        }
                        SPutils.getUtils(act).putBoolean("SP_WX_AGREED", true);
                        // dealVersion was set by the version request that led here, so the stored
                        // version matches the one shown; with the flag below, this keeps the first
                        // dialog from returning and the update dialog away until the server
                        // version rises.
                        SPutils.getUtils(act).putInt("SP_WX_DEAL_VERSION", dealVersion);
                        SPutils.getUtils(act).putBoolean("SP_WX_FIRST_DEAL_PERMISSION_DIALOG", true);
                        // Stamping the time here means a later initWithPhonePermission on a non-ad
                        // channel skips the permission check for two days.
                        SPutils.getUtils(act).putString("SP_WX_PERMISSION_TIME_PHONE", "" + System.currentTimeMillis());

                        if (wxSetting.isSuccessful() && "0".equals(wxSetting.getString("permissions"))
                                && (TextUtils.isEmpty(wxSetting.getString("kuaishou_appId")) || "0".equals(wxSetting.getString("kuaishou_appId")))
                                && (TextUtils.isEmpty(wxSetting.getString("baidu_appId")) || "0".equals(wxSetting.getString("baidu_appId")))) {
                            initAfterLaunch(act, listener);
                        } else {
                            // The permission is asked directly rather than through
                            // initWithPhonePermission, whose fresh timestamp would let non-ad
                            // channels skip the request.
                            PermissionHelper.getInstance().requestPermission(act, new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    SPutils.getUtils(act).putString("SP_WX_PERMISSION_TIME_PHONE", "" + System.currentTimeMillis());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        initAfterLaunch(act, listener);
                                    } else if (WXControlCenter.getInstance().isAdChannel(WXControlCenter.getInstance().getWxSetting())) {
                                        if (listener != null) listener.onInitFailure(WXCallBackListener.TXT_Permission_ERROR);
                                    } else {
                                        initAfterLaunch(act, listener);
                                    }
                                }
                                @Override
                                public void onDenied() {
                                    initAfterLaunch(act, listener);
                                }
                            }, Manifest.permission.READ_PHONE_STATE);
                        }
                    }

                    @Override
                    public void onClickLeftBtn() {
                        if (privacyListener != null && !privacyCallbackFired) {
                            privacyCallbackFired = true;
                            privacyListener.onPrivacyStatusCallback(false);
                        }
                        act.finish();
                        if (null != wxSetting && !wxSetting.getString("force_close").equals("0")) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
    }

    /**
     * Shown when the server's deal version is above the stored one. Agreeing clears
     * SP_WX_CHECK_SELF and SP_WX_ONEKEY_USERD, records the new version and continues through the
     * two-day permission check; refusing behaves as in showDealAlert.
     */
    private void showUpdateDealAlert(final Activity act, final WXSetting wxSetting, final WXInitListener listener) {
        PAlertManager.showUpdateDealAlertDialog(act,
                wxSetting.getString("deal_private"),
                wxSetting.getString("deal_user"),
                new PAlertManager.OnWxAlertDialogClickListener() {
                    @Override
                    public void onClickRightBtn() {
                        if (privacyListener != null && !privacyCallbackFired) {
                            privacyCallbackFired = true;
                            privacyListener.onPrivacyStatusCallback(true);
                        }
                        SPutils.getUtils(act).putBoolean("SP_WX_CHECK_SELF", false);
                        SPutils.getUtils(act).putBoolean("SP_WX_ONEKEY_USERD", false);
                        SPutils.getUtils(act).putBoolean("SP_WX_AGREED", true);
                        // If dealVersion were not stored here, the same update dialog would appear
                        // on every launch, because the server version would stay above the local
                        // one.
                        SPutils.getUtils(act).putInt("SP_WX_DEAL_VERSION", dealVersion);
                        initWithPhonePermission(act, listener);
                    }

                    @Override
                    public void onClickLeftBtn() {
                        if (privacyListener != null && !privacyCallbackFired) {
                            privacyCallbackFired = true;
                            privacyListener.onPrivacyStatusCallback(false);
                        }
                        act.finish();
                        if (null != wxSetting && !wxSetting.getString("force_close").equals("0")) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
    }

    /**
     * 启动并初始化SDK
     */
    private void launchAndInit(final Activity act, final WXInitListener listener) {
        // Consent is reported as given because this path is reached without any dialog; the
        // once-only flag keeps it from repeating.
        if (privacyListener != null && !privacyCallbackFired) {
            privacyCallbackFired = true;
            privacyListener.onPrivacyStatusCallback(true);
        }
        // onLaunchApp runs before the config load and init after it, so init starts only once
        // endpoints are set; a config failure leaves init uncalled.
        WXControlCenter.getInstance().onLaunchApp(act);
        loadUrlConfig(new Callback() {
            @Override
            public void run() {
                WXControlCenter.getInstance().init(act, listener);
            }
        });
    }

    /**
     * Like launchAndInit but without a config load, for callers that already loaded it; when a
     * dialog already answered, the privacy listener is not called again.
     */
    private void initAfterLaunch(Activity activity, WXInitListener listener) {
        if (privacyListener != null && !privacyCallbackFired) {
            privacyCallbackFired = true;
            privacyListener.onPrivacyStatusCallback(true);
        }
        WXControlCenter.getInstance().onLaunchApp(activity);
        WXControlCenter.getInstance().init(activity, listener);
    }

    // ===================================================================
    // 公共方法
    // ===================================================================

    /**
     * 设置隐私合规同意/不同意回调
     */
    public void setPrivacyStatusListener(WXPrivacyStatusListener listener) {
        // Must be set before onCreate to hear the answer; a listener set after the flag has fired
        // is never called.
        this.privacyListener = listener;
    }

    /**
     * Only initialises and notifies the control center; no permission, config or dialog step runs.
     */
    public void onLaunchCreate (Activity activity) {
        WXControlCenter.getInstance().init();
        WXControlCenter.getInstance().onLaunchCreate(activity);
    }

    /**
     * Granted or denied, the endpoint config is loaded and success reported, which lets
     * WXSplashActivity go on.
     */
    public void onLauncher(final Activity activity, final WXInitListener listener) {
        // Stored so loadUrlConfigFrom and the error dialog have an activity; initListener is not
        // set here, so config failures on this path never reach listener.
        this.activity = activity;

        WXControlCenter.getInstance().onLauncher(activity);
        PermissionHelper.getInstance().requestPermission(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                onDenied();
            }

            @Override
            public void onDenied() {
                loadUrlConfig(new Callback() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInitSuccess();
                        }
                    }
                });
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * From here to onRestoreInstanceState each method forwards its arguments unchanged to
     * WXControlCenter; the two result hooks also feed PermissionHelper.
     */
    public void login(Activity activity, WXLoginListener listener) {
        WXControlCenter.getInstance().login(activity, listener);
    }

    public void pay (Activity activity, WXPayInfo info, WXPayListener listener) {
        WXControlCenter.getInstance().pay(activity, info, listener);
    }

    public void submitRoleData(Activity activity, SubmitData data) {
        WXControlCenter.getInstance().submitRoleData(activity, data);
    }

    public void logout(Activity activity, WXLogoutListener listener) {
        WXControlCenter.getInstance().logout(activity, listener);
    }

    public void exit(Activity activity, WXExitListener listener) {
        WXControlCenter.getInstance().exit(activity, listener);
    }

    public void addAccountListener(WXAccountListener listener) {
        WXControlCenter.getInstance().addAccountListener(listener);
    }

    public void onStart(final Activity activity){
        WXControlCenter.getInstance().onStart(activity);
    }

    public void onRestart(final Activity activity){
        WXControlCenter.getInstance().onRestart(activity);
    }

    public void onResume(final Activity activity){
        WXControlCenter.getInstance().onResume(activity);
    }

    public void onPause(final Activity activity){
        WXControlCenter.getInstance().onPause(activity);
    }

    public void onStop(final Activity activity){
        WXControlCenter.getInstance().onStop(activity);
    }

    public void onDestroy(final Activity activity){
        WXControlCenter.getInstance().onDestroy(activity);
    }

    public void onNewIntent(final Activity activity, Intent intent){
        WXControlCenter.getInstance().onNewIntent(activity, intent);
    }

    /**
     * The control center gets the result first and PermissionHelper second;
     * onRequestPermissionsResult uses the reverse order.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data){
        WXControlCenter.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PermissionHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(final Activity activity, Configuration newConfig){
        WXControlCenter.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void onSaveInstanceState(final Activity activity, Bundle outState){
        WXControlCenter.getInstance().onSaveInstanceState(activity, outState);
    }

    public void onRestoreInstanceState(final Activity activity, Bundle savedInstanceState){
        WXControlCenter.getInstance().onRestoreInstanceState(activity, savedInstanceState);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        PermissionHelper.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        WXControlCenter.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Pressing OK reruns onCreate with the stored activity and initListener, restarting every step
     * including WXControlCenter.init; if either is unset, the press does nothing.
     */
    private void showNetworkErrorDialog(Activity activity) {
        PAlertManager.showMessageOK(activity,
                PTools.getResString(activity, "p_tips_network_error1"),
                new PAlertManager.onClickListener() {
            @Override
            public void onClick() {
                if (initListener != null && WXCommPlatform.this.activity != null) {
                    WXCommPlatform.this.onCreate(WXCommPlatform.this.activity, initListener);
                }
            }
        });
    }

    /**
     * Continuation run only after the endpoint config has been parsed and stored.
     */
    private interface Callback {
        void run();
    }

    // =================== 端点配置加载 ===================

    private void loadUrlConfig(Callback callback) {
        // Each load starts from the primary address; loadUrlConfigFrom falls back to the backup
        // once.
        loadUrlConfigFrom(callback, "https://config-primary.example/");
    }

    private void loadUrlConfigFrom(final Callback callback, final String url) {
        // The file name is the play800_aid setting plus ".txt" under the given base address.
        String configPath = url + WXControlCenter.getInstance().getWxSetting().getString("play800_aid") + ".txt";
        if (!TextUtils.isEmpty(configPath)) {
            // The fetch uses this.activity rather than a caller-supplied one, so onCreate or
            // onLauncher must have set it.
            ReportApi.startDomainFetch(this.activity, configPath, new DomainFetchListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // All five keys under url_address are required; a missing one throws
                        // JSONException before anything is stored, and the callback never runs.
                        JSONObject urlAddress = jsonObject.getJSONObject("url_address");
                        String loginPath = urlAddress.getString("general_url");
                        String submitPath = urlAddress.getString("rg_url");
                        String dataPath = urlAddress.getString("data_url");
                        String payPath = urlAddress.getString("platform_url");
                        String fcmPath = urlAddress.getString("fcm_url");
                        // Four paths go into Endpoints under different names (data_url becomes
                        // rolePath, rg_url becomes submitPath); fcm_url is only persisted below.
                        Endpoints.loginPath = loginPath;
                        Endpoints.payPath = payPath;
                        Endpoints.rolePath = dataPath;
                        Endpoints.submitPath = submitPath;

                        Map<String, String> map = new HashMap<>();
                        map.put("platform_url", payPath);
                        map.put("general_url", loginPath);
                        map.put("rg_url", submitPath);
                        map.put("data_url", dataPath);
                        map.put("fcm_url", fcmPath);
                        // All five values are also persisted through SpTools under their config
                        // key names.
                        SpTools.getInstance().putAll(map);

                        // The callback runs only after both stores, so the next step sees the new
                        // endpoints.
                        callback.run();
                    } catch (JSONException e) {
                        // Parse errors are handled like network errors: a retry dialog plus a
                        // failure report to initListener.
                        e.printStackTrace();
                        showNetworkErrorDialog(WXCommPlatform.this.activity);
                        if (WXCommPlatform.this.initListener != null) {
                            WXCommPlatform.this.initListener.onInitFailure(WXCallBackListener.TXT_NET_ERROR);
                        }
                    }
                }

                @Override
                public void onError() {
                    // 主地址失败后改用备用地址
                    if (url.equals("https://config-primary.example/")) {
                        // Only the primary address triggers a fallback, so the backup is tried
                        // once per load and its failure ends the chain.
                        loadUrlConfigFrom(callback, "https://config-backup.example/");
                    } else {
                        showNetworkErrorDialog(WXCommPlatform.this.activity);
                        if (WXCommPlatform.this.initListener != null) {
                            WXCommPlatform.this.initListener.onInitFailure(WXCallBackListener.TXT_NET_ERROR);
                        }
                    }
                }
            });
        } else {
            if (initListener != null) {
                initListener.onInitFailure("WXApplication config error");
            }
        }
    }

}
