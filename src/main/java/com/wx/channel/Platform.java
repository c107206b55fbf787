/*
 * Connects the WX platform's channel calls to the WXSDK account and payment SDK, a Google login
 * helper and GPayManage, and keeps their shared state in one singleton. init, login and pay record
 * the current activity, and pay also records the WXPayInfo that the later Google payment steps
 * read: payByOthers takes its product id, and GPayManage reads the CP order id and event data from
 * it. Results are forwarded to WXControlCenter callbacks, and role submissions become FB events.
 */
package com.wx.channel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.wx.common.tools.LogTools;
import com.wx.platform.callback.WXActivityListener;
import com.wx.platform.control.WXControlCenter;
import com.wx.platform.model.SubmitData;
import com.wx.platform.model.WXPayInfo;
import com.wx.platform.model.WXSetting;
import com.wx.sdk.WXSDK;
import com.wx.sdk.callback.PExitListener;
import com.wx.sdk.callback.PLoginListener;
import com.wx.sdk.callback.PPayListener;
import com.wx.sdk.model.PayInfo;
import com.wx.sdk.model.UserEntity;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PAlertManager;
import com.wx.sdk.utils.PTools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Platform {
    private static Platform instance;
    /**
     * Kept only when init succeeds; getClientId and loginByOthers fall back to an empty client id
     * while it is null.
     */
    private WXSetting mWxSetting;
    /**
     * Last activity passed to init, login or pay; loginByOthers, payByOthers and GPayManage read
     * it, so one of those must run first.
     */
    private Activity mActivity;
    private final String TAG = "P8Channel";
    /**
     * Set by pay and never cleared, so it describes the latest order until the next pay call.
     */
    private WXPayInfo mWXPayInfo;
    private Dialog pay_dialog;
    private PAlertManager mPAlertManager;
    private Platform() {

    }

    public static Platform getInstance() {
        if (instance == null) {
            synchronized (Platform.class) {
                if (instance == null) {
                    instance = new Platform();
                }
            }
        }
        return instance;
    }

    /**
     * Only onActivityResult does work, passing the result to GPManage; every other lifecycle hook
     * is empty.
     */
    public void setActivityListener() {
        WXControlCenter.getInstance().setActivityListener(new WXActivityListener() {
            @Override
            public void onCreate(Activity activity) {

            }

            @Override
            public void onStart(Activity activity) {

            }

            @Override
            public void onResume(Activity activity) {

            }

            @Override
            public void onPause(Activity activity) {

            }

            @Override
            public void onStop(Activity activity) {

            }

            @Override
            public void onDestroy(Activity activity) {

            }

            @Override
            public void onRestart(Activity activity) {

            }

            @Override
            public void onSaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onRestoreInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                GPManage.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            }

            @Override
            public void onConfigurationChanged(Activity activity, Configuration configuration) {

            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {

            }

            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

            }
        });
    }

    /**
     * Stores the activity, keeps the setting only when it reports success, and reports init
     * success or a localized failure; the steps after that run in either case.
     */
    public void init(Activity activity, WXSetting wxSetting) {
        LogTools.e(TAG, "ignore error: 1.0.2.");
        mActivity = activity;

        if (wxSetting.isSuccessful()) {
            mWxSetting = wxSetting;
            WXControlCenter.getInstance().onInitSuccess();
        } else {
            WXControlCenter.getInstance().onInitFailure(PTools.getResString(activity, "p_c_init_fail"));
        }
        FBEventsHelpers.active(activity);
        // An SDK exit success is reported upward as onTimeOver; an exit failure is ignored.
        WXSDK.getInstance().setExitListener(new PExitListener() {
            @Override
            public void onExitSuccess(String msg) {
                WXControlCenter.getInstance().onTimeOver();
            }

            @Override
            public void onExitFailure(String msg) {

            }
        });

        // Looks up purchases still owned from earlier sessions so they go through handlePurchase
        // again.
        GPayManage.getInstance().queryPurchasesAsync(activity);
    }

    public void login(Activity activity) {
        mActivity = activity;
        // The listener is set before autoLogin so the result reaches it; a success with a null
        // entity counts as a failure with a localized message.
        WXSDK.getInstance().setLoginListener(new PLoginListener() {
            @Override
            public void onLoginSuccess(UserEntity entity) {
                if (entity != null) {
                    // The same uid, account and session id are passed both as arguments and in the
                    // map under uid, userName and sessionid.
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", entity.getUid());
                    map.put("userName", entity.getAccount());
                    map.put("sessionid", entity.getSessionid());
                    WXControlCenter.getInstance().onWxLogin(entity.getUid(), entity.getAccount(), entity.getSessionid(), map);
                } else {
                    WXControlCenter.getInstance().onLoginFailure(PTools.getResString(activity, "p_tips_login_fail"));
                }

            }

            @Override
            public void onLoginFailure(String msg) {
                WXControlCenter.getInstance().onLoginFailure(msg);
            }

            @Override
            public void onChannelLogin() {

            }
        });
        WXSDK.getInstance().autoLogin();
    }

    /**
     * Type 1 starts a Google login and every other type only logs. A loading view is shown when an
     * activity is known and is dismissed in either callback.
     */
    public void loginByOthers(int type) {
        LogUtils.e(TAG, "loginByOthers ===> " + type);
        if(type == 1) {  //google login
            if (mPAlertManager == null) {
                mPAlertManager = new PAlertManager();
            }
            if (mActivity != null) {
                mPAlertManager.showLoadingView(mActivity, PTools.getResString(mActivity, "p_c_loading"));
            }
            GPManage.getInstance().setGPManageCallback(new GPManage.GPManageCallback() {
                @Override
                public void onLoginSuccess(String id, String idToken, String displayName, String email) {
                    if (mPAlertManager != null) {
                        mPAlertManager.dissmissLoadingView();
                    }
                    Map<String, String> extension = new HashMap<String, String>();
                    extension.put("id_token", idToken);
                    extension.put("version", "1.1.1");
                    extension.put("wxchannelid", "247");
                    WXControlCenter.getInstance().onLoginNew(id, displayName, extension, null);
                }

                @Override
                public void onLoginFail(String code, String message) {
                    if (mPAlertManager != null) {
                        mPAlertManager.dissmissLoadingView();
                    }
                    WXControlCenter.getInstance().onLoginFailure(PTools.getResString(mActivity, "p_c_login_fail") + ": " + code);
                }
            });
            // The client id comes from the init setting, or is an empty string when init did not
            // succeed.
            GPManage.getInstance().login(mActivity, mWxSetting == null ? "" : mWxSetting.getString("client_id"));
        }
    }

    public String getClientId() {
        return mWxSetting == null ? "" : mWxSetting.getString("client_id");
    }

    public void switchAccount(Activity activity) {
        // Switching is left entirely to getInfant; the activity argument is not used.
        WXControlCenter.getInstance().getInfant("10", "");
    }

    /**
     * Signs out of GPManage only when the activity is non-null, but reports logout success in
     * every case.
     */
    public void logout(Activity activity) {
        if (activity != null) {
            GPManage.getInstance().signOut(activity);
        }
        WXControlCenter.getInstance().onLogoutSuccess();
    }

    /**
     * Records the activity and order for the Google steps, sends owned purchases through
     * handlePurchase, then starts the WXSDK payment.
     */
    public void pay(Activity activity, WXPayInfo wxPayInfo) {
        mActivity = activity;
        mWXPayInfo = wxPayInfo;
        GPayManage.getInstance().queryPurchasesAsync(activity);
        wxpay(wxPayInfo);



    }

    /**
     * Empty string when pay has not run yet.
     */
    public String getCpOrderId() {
        if (mWXPayInfo != null) {
            return mWXPayInfo.getOrderId();
        }
        return "";
    }

    public WXPayInfo getWXPayInfo() {
        return mWXPayInfo;
    }

    private void wxpay(WXPayInfo wxPayInfo) {
        PayInfo payinfo = new PayInfo();
        payinfo.setOrder(wxPayInfo.getOrderId());
        // The price is in cents. For example, 199 gives 1.99, formatted as "1.99" whatever the
        // default locale.
        double cur_price = wxPayInfo.getPrice() * 1.0 / 100;
        payinfo.setMoney(String.format(Locale.US, "%.2f", cur_price));
        payinfo.setProductName(wxPayInfo.getProductName());
        payinfo.setRoleid(wxPayInfo.getRoleId());
        payinfo.setRolename(wxPayInfo.getRoleName());
        payinfo.setServerid(wxPayInfo.getServerId());
        payinfo.setWaresid(wxPayInfo.getProductId());

        // The listener is set before pay so the result reaches it; it forwards the message and
        // order id unchanged.
        WXSDK.getInstance().setPayListener(new PPayListener() {
            @Override
            public void onPaySuccess(String message, String orderId) {
                WXControlCenter.getInstance().onPaySuccess(orderId);
            }

            @Override
            public void onPayFailure(String message, String orderId) {
                WXControlCenter.getInstance().onPayFailure(message, orderId);
            }
        });
        WXSDK.getInstance().pay(payinfo);
    }

    /**
     * Type 1 hands the stored order's product id and p8orderId to GPayManage; pay must have run
     * earlier so that mWXPayInfo and mActivity are set.
     */
    public void payByOthers(int type, String p8orderId) {
        LogTools.e(TAG, "payByOthers type ===> " + type);
        LogTools.e(TAG, "p8orderId type ===> " + p8orderId);
        if (type == 1) {    //google 支付
            GPayManage.getInstance().pay(mActivity, mWXPayInfo.getProductId(), p8orderId);
        }
    }

    /**
     * True consumes the token saved by GPayManage.handlePurchase, and a successful consume then
     * reports payment success; false reports failure with the saved profile id, the CP order id
     * given when the flow launched.
     */
    public void onCheckOrderStatusCallback(boolean isPay) {
        if (isPay) {
            GPayManage.getInstance().consumeOrder();
        } else {
            WXControlCenter.getInstance().onPayFailure("fail", GPayManage.getInstance().getObfuscatedProfileId());
        }
    }

    /**
     * Null until init, login or pay has stored an activity.
     */
    public Activity getActivity(){
        return mActivity;
    }

    public void submitRoleDate(Activity activity, SubmitData submitData) {
        // A null activity or null data returns without logging any event.
        if (activity == null || submitData == null) {
            return;
        }
        // Type ids map to events as P8HWSDK sets them: 0 (create role) is register, 1 (enter game)
        // is login, 2 is upgrade. Other ids are ignored.
        if (submitData.getTypeId() == 1) {
            FBEventsHelpers.login(activity, submitData.getSdkUid(), submitData.getRoleId(), submitData.getRoleName());
        } else if (submitData.getTypeId() == 2) {
            FBEventsHelpers.upgrade(activity, submitData.getRoleLevel(), submitData.getSdkUid(), submitData.getRoleId(), submitData.getRoleName());
        } else if (submitData.getTypeId() == 0) {
            FBEventsHelpers.register(activity, submitData.getSdkUid(), submitData.getRoleId(), submitData.getRoleName());
        }
    }
}
