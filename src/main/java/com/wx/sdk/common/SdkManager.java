/*
 * Runs the SDK's login, payment, binding and presence reporting through one lazily created
 * singleton whose mostly static fields hold the current Activity, init parameters, logged-in user,
 * listeners, server URLs and feature switches. initSDK has to run first: it records the Activity
 * and config, then fires the update check, switch, notice, help and channel-login-switch requests,
 * whose callbacks fill those statics in whatever order they return. login, pay, logout and the
 * lifecycle hooks onResume, onPause and onDestroy read that shared state, open the dialog classes
 * and send presence reports to the server. The one-key login and binding flows drive a plugin UI
 * and route each of its callbacks to a login, certification or fallback dialog. Most public entry
 * points return silently when activity or userInfo is null.
 */
package com.wx.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wx.platform.callback.WXOnekeyCallback;
import com.wx.platform.channel.WXAntiadditionHelper;
import com.wx.sdk.WXSDK;
import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.callback.FloastCallBack;
import com.wx.sdk.callback.PAuthenticationCallListener;
import com.wx.sdk.callback.PBindCallListener;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback.PCaptchaResultListener;
import com.wx.sdk.callback.PCreateUserListener;
import com.wx.sdk.callback.PExitListener;
import com.wx.sdk.callback.PInitListener;
import com.wx.sdk.callback.PLoginListener;
import com.wx.sdk.callback.PLogoutListener;
import com.wx.sdk.callback.PPayListener;
import com.wx.sdk.callback.PQueryBindingPhoneStatusListener;
import com.wx.sdk.callback.PScreenShotUIListener;
import com.wx.sdk.callback.PThirdListener;
import com.wx.sdk.custom.SdkConfig;
import com.wx.sdk.custom.UserListPopup;
import com.wx.sdk.login.AccountLoginDialog;
import com.wx.sdk.login.BuoyCenterDialog;
import com.wx.sdk.login.CaptchaDialog;
import com.wx.sdk.login.CertificationDialog;
import com.wx.sdk.login.EmailBindingView;
import com.wx.sdk.login.EmailRegisterDialog;
import com.wx.sdk.login.FindPasswordDialog;
import com.wx.sdk.login.HelpDialog;
import com.wx.sdk.login.MobileBindingView;
import com.wx.sdk.login.PayDialog;
import com.wx.sdk.login.QuickLoginDialog;
import com.wx.sdk.login.RebateBindingView;
import com.wx.sdk.login.ScreenshotDialog;
import com.wx.sdk.login.SwitchAccountUI;
import com.wx.sdk.login.TouristAccountUI;
import com.wx.sdk.login.TouristTipUI;
import com.wx.sdk.login.UpdateUI;
import com.wx.sdk.login.WelcomeUI;
import com.wx.sdk.model.AgreementContentBean;
import com.wx.sdk.model.BindingPhoneStatusBean;
import com.wx.sdk.model.CreateUser;
import com.wx.sdk.model.DialogNoticeData;
import com.wx.sdk.model.DownLoadAPK;
import com.wx.sdk.model.GetInfant;
import com.wx.sdk.model.HelpInfo;
import com.wx.sdk.model.HttpStatus;
import com.wx.sdk.model.Infant;
import com.wx.sdk.model.InitInfo;
import com.wx.sdk.model.LoginSwitch;
import com.wx.sdk.model.NoPBean;
import com.wx.sdk.model.OneKeyConfigBean;
import com.wx.sdk.model.PayInfo;
import com.wx.sdk.model.PayTypeModel;
import com.wx.sdk.model.RoleData;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.model.Status;
import com.wx.sdk.model.SwitchBoolBean;
import com.wx.sdk.model.UserEntity;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.plugin.WXOneKeyPlugin;
import com.wx.sdk.utils.DeviceUtils;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PAlertManager;
import com.wx.sdk.utils.PPermission;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;
import okhttp3.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkManager {

    /**
     * Every dialog reaches this through getActivity(); this class assigns it only in initSDK and
     * clears it in onDestroy.
     */
    private static Activity activity; //当前界面
    private static InitInfo initInfo; //初始化信息
    /**
     * Null means nobody is logged in: logout and onDestroy clear it, setUserInfo and the one-key
     * binding success path set it, and many methods below return early while it is null.
     */
    private static UserInfo userInfo; //当前登录用户
    /**
     * The listeners are static but their setters write them through this, so a listener stays in
     * place for any instance getInstance later returns; onDestroy nulls only the init, login and
     * logout listeners.
     */
    private static PInitListener initListener;// 初始化监听
    private static PLoginListener loginListener;// 登录监听
    private static PThirdListener thirdListener;//第三渠道
    private static PLogoutListener logoutListener;// 登出监听
    private static PPayListener payListener;// 支付监听
    private static PCreateUserListener createUserListener;// 创建用户监听
    private static PExitListener exitListener = null;//退出监听
    /**
     * These three URLs are read from SharedPreferences in initSDK with "" as the default, and this
     * class never writes those keys, so they hold whatever an earlier store left there.
     */
    private static String platformUrl = "";
    private static String payUrl = "";
    private static String fcmUrl = "";
    /**
     * Holds the inverse of the server's defaultAccountLogin flag: a server value of true makes
     * this false.
     */
    private static boolean defaultAccountLoginEnabled = true;//快速登录开关
    private static boolean accountLoginEnabled = true;//账号密码登录开关
    private static boolean userRegEnabled = true;//用户注册开关
    /**
     * Starts true and stays true until loadLoginSwitch returns status 0 or anything else, so a
     * login() made before that reply takes the channel branch.
     */
    private static boolean channelLoginEnabled = true;//渠道登录开关
    /**
     * Set to true just before certification on the login paths and to false before the
     * certification opened on pay failure.
     */
    public static boolean needIdCardAuth;
    private static SdkManager instance; //SDK管理类，提供对外的对接
    /**
     * The handler and runnable schedule a delayed status-1 presence report; doReportLogin posts
     * the runnable and removeReportLogin cancels it.
     */
    private Handler reportHandler;
    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.e("Point", "reportLoginOrLogout...");
            reportLoginOrLogout(1);
        }
    };
    /**
     * Set by onPause after it sends a leave report, then consumed by the next doReportLogin so
     * that each pause schedules at most one return report.
     */
    private boolean needReportLogin;
    /**
     * Keeps the last sessionLogin value given to loginWithEntity or setSessionFlag.
     */
    private boolean sessionFlag;
    public static String sdkTag = "";
    public boolean switchAccountShowing = false;
    private static String extraUrl = "";
    /**
     * Milliseconds of the last pay() call; 0 means no payment yet, and onPause compares against it
     * to skip the leave report during a payment.
     */
    private long lastPayTime = 0;
    /**
     * Becomes true on the first non-null switch response from either loadSwitches or
     * ensureSwitchesLoaded, after which ensureSwitchesLoaded goes straight to resumeLoginFlow.
     */
    private boolean switchesLoaded = false;
    private boolean unusedFlagL = false;
    private OneKeyConfigBean oneKeyConfig = null;
    /**
     * Set when ensureSwitchesLoaded sends its request and never reset in this class, so the
     * request goes out at most once per instance and its callback's re-entry falls through to
     * resumeLoginFlow.
     */
    private boolean switchRequesting = false;
    /**
     * Debounce gate for showCaptcha: it is false for 1200 ms after a captcha dialog opens.
     */
    private boolean captchaReady = true;
    /**
     * Set by logout and cleared by resumeLoginFlow, which then shows the account chooser once
     * instead of auto-logging in with a cached session.
     */
    private boolean justLoggedOut = false;
    private static String bindingUrl = "";
    public boolean isPaused = false;
    /**
     * Provided by the game through setRoleData; the cash buoy click does nothing until this and a
     * logged-in user are both present.
     */
    private RoleData roleData = null;
    /**
     * When true, resumeLoginFlow ignores cached users and always opens the account chooser.
     */
    public boolean isLoginBlocked = false;
    public boolean unusedFlagE2 = false;
    /**
     * Defaults to false, in which case showCaptcha reports success at once without showing a
     * dialog.
     */
    public boolean captchaEnabled = false;
    public boolean keepTimingInBackground = false;//切到后台时未成年保护继续计时

    /**
     * Creates the instance on the first call under a lock on WXSDK.class, so two first calls
     * racing each other end up sharing one object; after onDestroy nulls it, the next call builds
     * a new one.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (WXSDK.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    private SdkManager() {
    }

    /**
     * Each listener setter writes a static field, so the value is shared by whatever instance
     * getInstance returns later.
     */
    public void setInitListener(PInitListener initListener) {
        this.initListener = initListener;
    }

    public void setLoginListener(PLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setThirdListener(PThirdListener thirdListener) {
        this.thirdListener = thirdListener;
    }

    public PThirdListener getThirdListener() {
        return thirdListener;
    }

    public void setLogoutListener(PLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public static PPayListener getPayListener() {
        return payListener;
    }

    public void setPayListener(PPayListener payListener) {
        this.payListener = payListener;
    }

    public static PCreateUserListener getCreateUserListener() {
        return createUserListener;
    }

    public void setCreateUserListener(PCreateUserListener createUserListener) {
        this.createUserListener = createUserListener;
    }

    public static PInitListener getInitListener() {
        return initListener;
    }

    public static PLoginListener getLoginListener() {
        return loginListener;
    }


    public static PLogoutListener getLogoutListener() {
        return logoutListener;
    }


    /***
     * 初始化SDK
     * @param context 当前activity
     * @param initInfo 参数
     */
    public void initSDK(final Activity context, InitInfo initInfo) {
        LogUtils.e("Point", "initSDK");
        activity = context;
        SdkManager.initInfo = initInfo;
        // The user database is opened before any request goes out, because later callbacks such as
        // the login and create-user paths save users into it.
        UserDbManager.getInstance().initDb();
        // 读取本地存储的配置
        platformUrl = SPutils.getUtils(context).getString("platform_url", "");
        payUrl = SPutils.getUtils(context).getString("rg_url", "");
        fcmUrl = SPutils.getUtils(context).getString("fcm_url", "");
        // The local version code is sent with the update check so the server can decide whether a
        // newer package exists.
        String localVerName = PTools.getVersionCode(context);
        WXAntiadditionHelper.getInstance().init(activity);
        // Only a non-null reply with status 1 opens UpdateUI, and in that branch onInitSuccess is
        // not called; any other status reports success, while a null body reports neither success
        // nor failure.
        ApiRequests.getCpaDown(localVerName, new PCallBack<DownLoadAPK>() {
            @Override
            public void onSuccess(DownLoadAPK downLoadAPK) {
                if (downLoadAPK != null) {
                    if (downLoadAPK.status == 1) {
                        // is_force must be a numeric string: "1" makes the update forced, any
                        // other number makes it optional.
                        boolean isForce = Integer.parseInt(downLoadAPK.is_force) == 1;
                        downloadApk(downLoadAPK.download_url, isForce, downLoadAPK.version_name);
                    } else {// isInit
                        LogUtils.e("Point", "isInit...");
                        if (initListener != null) {
                            initListener.onInitSuccess("success");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpStatus httpStatus) {
                super.onFailure(httpStatus);
                if (initListener != null) {
                    initListener.onInitFailure("failure");
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                if (initListener != null) {
                    initListener.onInitFailure("failure");
                }
            }

            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onComplete() {
            }
        });
        // 获取各个开关
        if (isDefaultChannel()) {
            loadSwitches();//只在默认渠道和116渠道获取开关
        }
        loadNotices();

        loadHelpInfo(context);

        loadLoginSwitch();
    }

    /**
     * 判断是否为默认渠道
     */
    private boolean isDefaultChannel() {
        // Needs initInfo to be set, so it can only run after initSDK has assigned it. For example,
        // a channel id of "" or "116" gives true, while "200" gives false.
        return TextUtils.isEmpty(initInfo.getChannelId()) || "116".equals(initInfo.getChannelId());
    }

    /**
     * 登录
     */
    public void login() {
        LogUtils.e("Point", "login");
        if (activity == null) {
            return;
        }
        // The channel branch hands login to the game's onChannelLogin and cancels any pending
        // presence report; otherwise the switches are loaded, or awaited, before the built-in
        // login flow resumes.
        if (channelLoginEnabled) {
            //跳转第三渠道
            PLoginListener listener = getLoginListener();
            if (listener != null) {
                listener.onChannelLogin();
            }
            removeReportLogin();
        } else {
            ensureSwitchesLoaded();
        }
    }

    /**
     * 支付
     */
    public void pay(PayInfo payInfo) {
        LogUtils.e("Point", "pay");

        // Payment needs both an Activity and a logged-in user; without them the call is dropped
        // and no pay listener is notified.
        if (activity == null || userInfo == null) {
            return;
        }
        // onPause skips its leave report when it comes within 15000 ms of this time, because
        // opening a payment screen pauses the game.
        lastPayTime = System.currentTimeMillis(); //记录一下支付时间，如果是拉起支付就不用上报
        // A successful order request opens PayDialog with the returned pay types; the final pay
        // result is reported from that dialog, not from here.
        ApiRequests.getPayOrder(payInfo, new PCallBack<PayTypeModel>() {

            @Override
            public void onSuccess(PayTypeModel payTypeModel) {
                PayDialog payDialog = new PayDialog(payInfo, payTypeModel);
                payDialog.show();
            }

            @Override
            public void onFailure(HttpStatus httpStatus) {
                super.onFailure(httpStatus);
                PPayListener listener = getPayListener();
                if (listener != null) {
                    //通知支付失败
                    listener.onPayFailure(PTools.getResString(getActivity(),
                            "p_c_pay_fail"), payInfo.getOrder());
                }

                // A non-empty isIdcard value in the failure payload sends the user to real-name
                // certification; its callbacks do nothing, so the failure already reported to the
                // pay listener stands.
                if (!TextUtils.isEmpty(httpStatus.getData().isIdcard())) {
                    needIdCardAuth = false;
                    certification(userInfo.getUid(), userInfo.getIdcard(), new PAuthenticationCallListener() {

                        @Override
                        public void onAuthenticationSucceed(String authMessage) {

                        }

                        @Override
                        public void onAuthenticationCancel() {

                        }
                    });
                }
            }

        });
    }

    /**
     * 将支付成功的订单信息传给服务端验证
     */
    public void checkOrder(Map<String, String> map) {
        // The third-party listener receives true only from onSuccess, whatever the body holds;
        // both onFailure and onError report false.
        ApiRequests.verifyReceipt(map, new PCallBack<NoPBean>() {

            @Override
            public void onSuccess(NoPBean noPBean) {
                if (SdkManager.getInstance().getThirdListener() != null) {
                    SdkManager.getInstance().getThirdListener().onCheckOrderListener(true);
                }
            }

            @Override
            public void onFailure(HttpStatus httpStatus) {
                if (SdkManager.getInstance().getThirdListener() != null) {
                    SdkManager.getInstance().getThirdListener().onCheckOrderListener(false);
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                if (SdkManager.getInstance().getThirdListener() != null) {
                    SdkManager.getInstance().getThirdListener().onCheckOrderListener(false);
                }
            }

            @Override
            public void onRequestBefore() {
            }

        });
    }

    /**
     * 注销登陆，不是切换账号
     */
    public void logout() {
        LogUtils.e("Point", "logout");
        if (activity == null) {
            return;
        }
        // The leave report and closeFloatTool both need userInfo to be non-null, so they must run
        // before userInfo is cleared; after that they would return early and do nothing.
        reportLoginOrLogout(0);
        removeReportLogin();
        // The minor-protection timer is paused and then reset, so the next user starts with fresh
        // limits.
        MinorGuard.getInstance().pause();
        MinorGuard.getInstance().reset();
        closeFloatTool();
        userInfo = null;
        // Makes the next resumeLoginFlow show the account chooser instead of auto-logging in the
        // cached account that was just left.
        justLoggedOut = true; //设置一下登出状态
    }

    /**
     * 显示悬浮工具 开启浮标
     */
    public void showFloatTool() {
        LogUtils.e("Point", "showFloatTool");
        if (activity == null || userInfo == null) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one; the user check happens at posting time, and the buoys appear 1000 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SdkConfig.getInstance().show();
                BuoyManager.getInstance().showBuoys();
            }
        }, 1000);
    }

    /**
     * 关闭悬浮工具 关闭浮标
     */
    public void closeFloatTool() {
        LogUtils.e("Point", "closeFloatTool");
        // This returns while no user is logged in, which is why logout calls it before clearing
        // userInfo.
        if (activity == null || userInfo == null) {
            return;
        }
        SdkConfig.getInstance().hide();
        BuoyManager.getInstance().hideBuoys();
    }

    /**
     * 显示绑定手机号界面
     */
    public void bindMobile(String tag, PBindCallListener listener) {
        LogUtils.e("Point", "bindingMobile");
        if (activity == null || userInfo == null) {
            return;
        }
        // The tag is passed through unchanged to the binding view; showOneKeyBinding uses "" for
        // its fallback and "oneKeyBinding" when the user picks another phone.
        RebateBindingView view = new RebateBindingView(userInfo, tag);
        view.setBindCallListener(listener);
        view.show();
    }

    /**
     * 查询用户手机绑定状态
     *
     * @param statusListener 回调
     */
    public void queryBindingPhoneStatus(PQueryBindingPhoneStatusListener statusListener) {
        // Without a logged-in user this fails at once with a not-logged-in message and sends no
        // request.
        if (userInfo == null) {
            if (statusListener != null) {
                statusListener.onFailure("未登录");
            }
            return;
        }
        ApiRequests.checkUidBind(userInfo.getUid(), new PCallBack<BindingPhoneStatusBean>() {

            @Override
            public void onSuccess(BindingPhoneStatusBean bindingPhoneStatusBean) {
                if (statusListener != null) {
                    // A null body counts as a failed query; otherwise the bean's flag is passed on
                    // as the bound state.
                    if (bindingPhoneStatusBean != null) {
                        statusListener.onSucceed(bindingPhoneStatusBean.isS());
                    } else {
                        statusListener.onFailure("查询失败");
                    }
                }
            }

            @Override
            public void onFailure(HttpStatus httpStatus) {
                if (statusListener != null) {
                    statusListener.onFailure("查询失败");
                }
            }

            @Override
            public void onRequestBefore() {

            }
        });
    }

    /**
     * 功能：登录/支付时用户实名认证
     * @param uid 用户的唯一标识
     * @param idcard 用户的身份证号
     */
    public void certification(final String uid, final String idcard, final PAuthenticationCallListener listener) {
        LogUtils.e("Point", "certification");
        if (activity == null || userInfo == null) {
            return;
        }
        // 添加防沉迷提示信息
        ApiRequests.agreementContent(new PCallBack<AgreementContentBean>() {
            @Override
            public void onSuccess(AgreementContentBean agreementContentBean) {
                if (agreementContentBean != null) {
                    doCertification(uid, idcard, agreementContentBean.getInfantContent(), listener);
                } else {
                    doCertification(uid, idcard, "", listener);
                }
            }

            @Override
            public void onFailure(HttpStatus httpStatus) {
                doCertification(uid, idcard, "", listener);
            }

            @Override
            public void onError(Request request, Exception e) {
                doCertification(uid, idcard, "", listener);
            }
        });
    }

    private void doCertification(final String uid, final String idcard,final String tips, final PAuthenticationCallListener listener) {
        LogUtils.e("Point", "doCertification...");
        // The checks are repeated because activity or userInfo may have been cleared while the
        // agreement request was in flight.
        if (activity == null || userInfo == null) {
            return;
        }
        // Empty arguments fall back to the logged-in user, so certification("", "", l) certifies
        // the current userInfo's uid and idcard.
        String curUid = TextUtils.isEmpty(uid)?userInfo.getUid():uid;
        String curIdcard = TextUtils.isEmpty(idcard)?userInfo.getIdcard():idcard;
        CertificationDialog certificationDialog = new CertificationDialog(curUid, curIdcard);
        // The tip is set only when non-empty, so the dialog keeps its own default text when the
        // agreement request failed.
        if (!TextUtils.isEmpty(tips)) {
            certificationDialog.setTips(tips);
        }
        certificationDialog.setAuthListener(listener);
        certificationDialog.show();
    }


    /**
     * Follows the same path as certification: it fetches the agreement text and then opens the
     * same dialog through doCertification.
     */
    public void certificationForTimer(final String uid, final String idcard, final PAuthenticationCallListener listener) {
        LogUtils.e("Point", "certificationForTimer");
        if (activity == null || userInfo == null) {
            return;
        }
        // 添加防沉迷提示信息
        ApiRequests.agreementContent(new PCallBack<AgreementContentBean>() {
            @Override
            public void onSuccess(AgreementContentBean agreementContentBean) {
                if (agreementContentBean != null) {
                    doCertification(uid, idcard, agreementContentBean.getInfantContent(), listener);
                } else {
                    doCertification(uid, idcard, "", listener);
                }
            }

            @Override
            public void onFailure(HttpStatus httpStatus) {
                doCertification(uid, idcard, "", listener);
            }

            @Override
            public void onError(Request request, Exception e) {
                doCertification(uid, idcard, "", listener);
            }
        });
    }

    /**
     * 显示图片验证码（滑块验证/截图验证）
     * @param listener 回调（执行自己的逻辑）
     */
    public void showCaptcha(PCaptchaResultListener listener) {

        // With captcha disabled, the listener is called synchronously with (true, "") and no
        // dialog appears.
        if (!captchaEnabled) { //验证码开关
            if (listener != null) {
                listener.onResultCallback(true, "");
            }
            return;
        }
        // A call made while the gate is closed is dropped without calling the listener: two calls
        // 500 ms apart open one dialog, and only the first listener gets a result.
        if (captchaReady) {
            captchaReady = false; //先锁住
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkManager.this.captchaReady = true;
                }
            }, 1200);
            CaptchaDialog captchaDialog = new CaptchaDialog();
            captchaDialog.setResultListener(listener);
            captchaDialog.show();
        }
    }

    /**
     * 退出游戏
     */
    public void exit() {
        LogUtils.e("Point", "exit");
        if (activity == null || userInfo == null) {
            return;
        }
        // Sends the leave report (status 0) for the current user; the exit listener is not called
        // here.
        reportLoginOrLogout(0);
        MinorGuard.getInstance().pause();
        MinorGuard.getInstance().resume();
    }

    /**
     * sdk升级更新
     *
     * @param isForce 是否强制更新
     */
    public void downloadApk(String url, boolean isForce, String versionName) {
        // UpdateUI receives the force flag and decides whether the user may skip the update.
        new UpdateUI(url, isForce, versionName).show();
    }

    /**
     * 监听权限结果回调
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.e("Point", "onRequestPermissionsResult");
        // Permission results are forwarded to PPermission, which owns the request codes used by
        // the SDK's permission prompts.
        PPermission.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Activity结果回调
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtils.e("Point", "onActivityResult");
        // Activity results go to PPermission as well, for flows that return from a settings
        // screen.
        PPermission.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }


    public void onResume() {
        LogUtils.e("Point", "onResume");
        // Runs before the null checks because doReportLogin has its own checks.
        doReportLogin();
        // 非正常状态下，不执行接口
        if (activity == null || userInfo == null) {
            return;
        }
        // isPaused is a public flag set outside this class; while it is true, resume leaves the
        // buoys hidden and the minor-protection timer paused.
        if (!isPaused) {
            // 处理buoyView Recovery
            showFloatTool();
            MinorGuard.getInstance().resume();
        }
    }

    /**
     * 延时发送登陆接口
     */
    private void doReportLogin() {
        // Only acts after onPause has sent a leave report. Trace: pause at t sends status 0;
        // resume at t+1 s posts status 1 for t+301 s; a second pause at t+120 s removes it and
        // sends 0 again, so status 1 goes out only after 5 minutes in the foreground.
        if (!needReportLogin || activity == null || userInfo == null) {
            return;
        }
        LogUtils.e("Point", "doReportLogin...");
        needReportLogin = false;
        if (reportHandler == null) {
            reportHandler = new Handler();
        }
        // Rebuilds a runnable identical to the field initializer in case the field has been set to
        // null.
        if (reportRunnable == null) {
            reportRunnable = new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("Point", "reportLoginOrLogout...");
                    reportLoginOrLogout(1);
                }
            };
        }
        // 5 * 60 * 1000 = 300000 ms, the foreground time needed before a return report is sent.
        reportHandler.postDelayed(reportRunnable, 5 * 60 * 1000);
    }

    public void onPause() {
        LogUtils.e("Point", "onPause");
        // 非正常状态下，不执行接口
        if (activity == null || userInfo == null) {
            return;
        }
        // The buoys are hidden, the minor timer paused and any pending return report cancelled on
        // every pause of a logged-in session.
        closeFloatTool();
        MinorGuard.getInstance().pause();
        removeReportLogin();
        // 支付时不执行离开接口
        if (lastPayTime == 0 || System.currentTimeMillis() - lastPayTime > 15000) {
            reportLoginOrLogout(0);
            needReportLogin = true;
        }
    }

    private void removeReportLogin() {
        LogUtils.e("Point", "doRemoveReportLogin...");
        // Does nothing before doReportLogin has created the handler.
        if (reportHandler != null && reportRunnable != null) {
            reportHandler.removeCallbacks(reportRunnable);
        }
    }

    public void onDestroy() {
        LogUtils.e("Point", "onDestroy");
        // Nothing is released when there is no activity. Otherwise the static state and the
        // singleton are cleared, so the next getInstance() builds a fresh manager while the other
        // static values, such as the URLs and switches, stay as they are.
        if (activity == null) {
            return;
        }
        // UI helpers are released while activity is still set, because UserListPopup.getInstance
        // takes the activity as its argument.
        SdkConfig.getInstance().destroy();
        BuoyManager.getInstance().removeBuoys();
        UserListPopup.getInstance(activity).release();
        UserDbManager.getInstance().release();
        activity = null;
        userInfo = null;
        initListener = null;
        loginListener = null;
        logoutListener = null;
        instance = null;
    }

    /**
     * 账号登录/注册页面ui
     */
    public void showAccountUi() {
        // Each of these screen openers returns without showing anything when there is no Activity.
        if (activity == null) {
            return;
        }
        new AccountLoginDialog().show();
    }

    /**
     * 手机快捷登录ui
     */
    public void showPhoneLoginUi(ServerData serverData) {
        if (activity == null) {
            return;
        }
        new QuickLoginDialog(serverData).show();
    }

    /**
     * 显示用户实名认证页面
     * @param serverData 后台登录返回的数据
     */
    public void showRealNameUi(ServerData serverData) {
        if (activity == null) {
            return;
        }
        // serverData comes from the login response and is handed to the binding view as is.
        new EmailBindingView(serverData).show();
    }

    /**
     * 显示找回密码UI
     */
    public void showFindPasswordUi() {
        if (activity == null) {
            return;
        }
        new FindPasswordDialog().show();
    }

    /**
     * 显示注册UI
     */
    public void showPhoneRegisterUi() {
        if (activity == null) {
            return;
        }
        new EmailRegisterDialog().show();
    }

    /**
     * 显示快捷方式登录UI
     */
    public void showQuickLoginUi(ServerData serverData, String tag) {
        // Unlike the openers above, this one and showHelpUi do not check for an Activity.
        new MobileBindingView(serverData, tag).show();
    }

    /**
     * 显示帮助中心UI
     */
    public void showHelpUi(HelpDialog.LoginType loginType) {
        new HelpDialog(loginType).show();
    }

    /**
     * 显示默认的登录ui
     */
    public void showDefaultLogin() {
        // The account login dialog is the fallback that the one-key callbacks use when the plugin
        // UI cannot be used.
        showAccountUi();
    }

    public void oneKeyLogin(String uiType) {
        // A null uiType is ignored; otherwise it is used for logging, for the "mobileregisterui"
        // comparison in onFail, and for reopening this same UI.
        if (uiType == null) {
            return;
        }
        showOneKeyLoginUi(uiType);
    }

    /**
     * 显示一键登录UI
     */
    private void showOneKeyLoginUi(final String uiType) {
        final PAlertManager pAlertManager = new PAlertManager();
        // The loading view is dismissed only in onFail and onAuthViewShow, so those plugin
        // callbacks are what clear it.
        pAlertManager.showLoadingView(activity, "加载中...");

        // True until a one-key login or bind has succeeded and set SP_WX_ONEKEY_USERD.
        boolean isOnekeyLogin = !SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_ONEKEY_USERD", false);
        String ggsXieyiTitle = "";
        String ggsXieyiUrl = "";
        String ggsPrivateTitle = "";
        String ggsPrivateUrl = "";
        // Agreement links are passed only when the first recorded agreement switch is 0 and the
        // user either still has the self-check flag (default true) or has not agreed. Example:
        // FIRST_DEAL 0 with no stored flags gives links built from payUrl; FIRST_DEAL 1 or -1
        // leaves all four strings empty.
        if (0 == SPutils.getUtils(SdkManager.getActivity()).getInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", -1)) {
            if (SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_CHECK_SELF", true)||
                    !SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_AGREED", false)) {
            ggsXieyiTitle = "服务协议";
            ggsXieyiUrl = getPayUrl() + "/userprotocol_new.html";
            ggsPrivateTitle = "隐私政策";
            ggsPrivateUrl = getPayUrl() + "/private_new.html";
            }
        }

        WXOneKeyPlugin.getInstance().showOnekeyLoginUi(activity, new WXOnekeyCallback() {
            @Override
            public void onSuccess(final String token) {
                LogUtils.e("Point", "showOnekeyLoginUi... success ===> " + uiType);
                WXOneKeyPlugin.getInstance().finishAuthUI();
                showCaptcha(new PCaptchaResultListener() {
                    @Override
                    public void onResultCallback(boolean success, String msg) {
                        if (success) {
                            loginWithToken(token);
                        } else {
                            showOneKeyLoginUi(uiType);
                        }
                    }
                });
            }

            // On success the device is marked as having used one-key login and as having agreed,
            // and the user is saved; the idcard value then decides between direct login and
            // certification.
            private void loginWithToken(final String token) {
                ApiRequests.quickPhoneLogin(token, "", new PCallBack<ServerData>() {
                    @Override
                    public void onSuccess(ServerData data) {
                        // A null body goes to onFail(0, ...), which reaches the non-1011 branch:
                        // it falls back to the default login only for the "mobileregisterui" type,
                        // and it dismisses the loading view.
                        if (data == null) {
                            onFail(0, "登陆失败");
                            return;
                        }
                        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_ONEKEY_USERD", true);
                        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_AGREED", true);
                        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_CHECK_SELF", false);

                        data.setIsmobile(true);
                        data.setAccount(data.getAccount());
                        UserDbManager.getInstance().saveUser(data.getUserInfo());
                        // With no idcard, login is reported before the welcome screen and
                        // minor-protection limits are applied at once; a zero remaining time
                        // closes the app through handleInfant.
                        if(TextUtils.isEmpty(data.getIdcard())) {
                            LogUtils.d("Point", "Mobile login success");
                            PLoginListener listener = getLoginListener();
                            if (listener != null) {
                                listener.onLoginSuccess(data.getUserEntity());
                            }
                            WXOneKeyPlugin.getInstance().finishAuthUI();
                            SdkManager.getInstance().loginWithEntity(data.getUserEntity(), false);
                            SdkManager.getInstance().handleInfant(data.getInfant());
                            if(data.getInfant()!=null){
                                if(SdkManager.getActivity() != null) {
                                    if(!TextUtils.isEmpty(data.getInfant().getNotice())) {
                                        PAlertManager.showMessageOK(SdkManager.getActivity(), data.getInfant().getNotice(), null);
                                    }
                                }
                            }

                        } else {
                            // With an idcard, the user goes through certification, and login is
                            // reported whether certification succeeds or is cancelled; only the
                            // cancel path applies the minor limits and shows their notice.
                            SdkManager.needIdCardAuth = true;
                            SdkManager.getInstance().certification(data.getUserInfo().getUid(), data.getUserInfo().getIdcard(), new PAuthenticationCallListener() {
                                @Override
                                public void onAuthenticationSucceed(String s) {
                                    PLoginListener listener = getLoginListener();
                                    if (listener != null) {
                                        if (data.getUserInfo() != null) {
                                            listener.onLoginSuccess(data.getUserInfo().getUserEntity());
                                        }
                                    }
                                }

                                @Override
                                public void onAuthenticationCancel() {
                                    if(data!=null && data.getInfant()!=null){
                                        SdkManager.getInstance().handleInfant(data.getInfant());
                                        if(SdkManager.getActivity() != null) {
                                            if(!TextUtils.isEmpty(data.getInfant().getNotice())) {
                                                PAlertManager.showMessageOK(SdkManager.getActivity(), data.getInfant().getNotice(), null);
                                            }
                                        }
                                    }
                                    PLoginListener listener = getLoginListener();
                                    if (listener != null) {
                                        if (data.getUserInfo() != null) {
                                            listener.onLoginSuccess(data.getUserInfo().getUserEntity());
                                        }
                                    }
                                }
                            });
                            WXOneKeyPlugin.getInstance().finishAuthUI();
                        }

                    }

                    @Override
                    public void onFailure(HttpStatus httpStatus) {
                        // A failed token login falls back to the account dialog and then closes
                        // the plugin UI.
                        SdkManager.getInstance().showDefaultLogin();
                        WXOneKeyPlugin.getInstance().finishAuthUI();
                        super.onFailure(httpStatus);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                LogUtils.e("Point", "showOnekeyLoginUi... code:msg ===> " + uiType + " : " + errorCode + ":" + errorMsg);
                // For error code 1011, users who never agreed get the account dialog and those who
                // have agreed get the account chooser; other codes fall back only for the
                // "mobileregisterui" type, compared after lower-casing.
                if (errorCode == 1011) {
                    // 若勾选协议按钮没问题，点击异常获取默认的账号登录
                    if (!SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_AGREED", false)) {
                        SdkManager.getInstance().showDefaultLogin();
                    } else {
                        SdkManager.getInstance().showLoginChooser();
                    }
                } else {
                    if(uiType.toLowerCase().equals("mobileregisterui")){
                        SdkManager.getInstance().showDefaultLogin();
                    }
                }
                pAlertManager.dissmissLoadingView();
            }

            @Override
            public void onAuthViewShow(int errorCode, String errorDesc) {
                LogUtils.e("Point", "onAuthViewShow... code:msg ===> " + uiType + " : " + errorCode + ":" + errorDesc);
                // Code 1000 leaves the plugin UI as it is; 1011 is handled as in onFail, and any
                // other code falls back to the account dialog.
                if (errorCode == 1011) {
                    // 若勾选协议按钮没问题，点击异常获取默认的账号登录
                    if (!SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_AGREED", false)) {
                        SdkManager.getInstance().showDefaultLogin();
                    } else {
                        SdkManager.getInstance().showLoginChooser();
                    }
                }else if (errorCode != 1000){
                    SdkManager.getInstance().showDefaultLogin();
                }
                pAlertManager.dissmissLoadingView();
            }

            @Override
            public void onClickOtherPhone() {
                SdkManager.getInstance().showDefaultLogin();
                WXOneKeyPlugin.getInstance().finishAuthUI();
            }

            @Override
            public void onClickAccount() {
                SdkManager.getInstance().showAccountUi();
                WXOneKeyPlugin.getInstance().finishAuthUI();
            }

            @Override
            public void onClickVisitor() {
                // When a stored guest uid matches a cached user, that user's options screen opens
                // and no new guest account is created.
                if (!TextUtils.isEmpty(SPutils.getUtils(SdkManager.getActivity()).getString("SP_WX_TOURIST_UID",""))){
                    List<UserInfo> userInfoList = UserDbManager.getInstance().getUserList();
                    if(userInfoList!=null){
                        for (UserInfo userInfo : userInfoList) {
                            if(userInfo!=null){
                                if(SPutils.getUtils(SdkManager.getActivity()).getString("SP_WX_TOURIST_UID","").equals(userInfo.getUid())){
                                    SdkManager.getInstance().showUserInfoUi(userInfo);
                                    WXOneKeyPlugin.getInstance().finishAuthUI();
                                    return;
                                }
                            }
                        }
                    }
                }
                // Without a matching guest, a captcha guards creation of a new default account;
                // failing the captcha reopens the one-key UI.
                WXOneKeyPlugin.getInstance().finishAuthUI();
                showCaptcha(new PCaptchaResultListener() {
                    @Override
                    public void onResultCallback(boolean success, String msg) {
                        if (success) {
                            defaultAccountLogin();
                        } else {
                            showOneKeyLoginUi(uiType);
                        }
                    }
                });

            }

            // Creates a server guest account and records its uid under SP_WX_TOURIST_UID_NO_PHONE;
            // the binding flows compare against that key and promote the uid to SP_WX_TOURIST_UID
            // once a phone is bound.
            private void defaultAccountLogin() {
                ApiRequests.defaultAccount(new PCallBack<ServerData>() {
                    @Override
                    public void onSuccess(ServerData data) {
                        // A null body returns without any UI; the plugin screen was already closed
                        // after the request was sent.
                        if (data == null) {
                            return;
                        }
                        //记下这个uid
                        SPutils.getUtils(SdkManager.getActivity()).putString("SP_WX_TOURIST_UID_NO_PHONE",data.getUid());
                        UserDbManager.getInstance().saveUser(data.getUserInfo());
                        LogUtils.d("Point", "Default login success");
                        SdkManager.getInstance().showServerLoginUi(data, "oneKeyUI");

                    }

                    @Override
                    public void onFailure(HttpStatus httpStatus) {
                        if (httpStatus != null) {
                            try {
                                String msg = httpStatus.getData().getMsg();
                                boolean longmsg = httpStatus.getData().getLongmsg();
                                int errorCode = httpStatus.getData().getErrorcode();
                                LogUtils.e("Point", "errorcode:" + errorCode +
                                        ";msg:" + msg);
                                // Long messages or error codes of 4000 and above get a modal whose
                                // OK reopens the one-key UI; other messages get a toast and reopen
                                // at once. Example: errorcode 4001 shows the modal, while 3000
                                // with longmsg false shows a toast.
                                if (longmsg || errorCode >= 4000) {
                                    PAlertManager.showMessageOK(SdkManager.getActivity(), msg,
                                            new PAlertManager.onClickListener() {
                                        @Override
                                        public void onClick() {
                                            SdkManager.this.showOneKeyLoginUi(uiType);
                                        }
                                    });
                                    return;
                                } else {
                                    Toast.makeText(SdkManager.getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                        SdkManager.this.showOneKeyLoginUi(uiType);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        super.onError(request, e);
                        SdkManager.this.showOneKeyLoginUi(uiType);
                    }

                });
                // The plugin UI is closed as soon as the request is sent, not when its response
                // arrives.
                WXOneKeyPlugin.getInstance().finishAuthUI();
            }

            @Override
            public void onClickKefu() {

                // Builds payUrl + "/help/index?site=<site>&device=<device id>" from the init site
                // and this device's id.
                String helpUrl = SdkManager.getPayUrl() + "/help/index?site=" + SdkManager.getInitInfo().getSite()
                        + "&device=" + DeviceUtils.getDeviceId(SdkManager.getActivity());
                LogUtils.e("Point", "KEFU url ===> " + helpUrl);
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    SdkManager.getInstance().onReservedC(helpUrl);
                }
            }

            @Override
            public void onClickHelp() {
                LogUtils.e("Point", "点击了帮助...");
                SdkManager.getInstance().showHelpUi(HelpDialog.LoginType.ONKEY_LOGIN);
                WXOneKeyPlugin.getInstance().finishAuthUI();
            }
        }, false, ggsXieyiTitle, ggsXieyiUrl, ggsPrivateTitle, ggsPrivateUrl, "", "",
                SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_KEFU_SWITCH", false),
                isOnekeyLogin, SdkManager.isDefaultAccountLogin(), "", SdkManager.isAccountLogin());
    }


    /***
     * 一键绑定手机号，绑定后继续登录
     *
     * @param serverData
     * 服务器返回的data数据
     * @param tag
     */
    public void oneKeyBind(ServerData serverData, String tag) {
        // Binds the phone from the one-key token to serverData's uid as part of a login; on
        // failure it returns to MobileBindingView with the same serverData and tag.
        final PAlertManager pAlertManager = new PAlertManager();
        pAlertManager.showLoadingView(activity, "加载中...");
        if (0 == SPutils.getUtils(SdkManager.getActivity()).getInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", -1)) {
            if (!SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_CHECK_SELF", true)) {
                SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_AGREED", false);
            }
        }

        WXOneKeyPlugin.getInstance().showOnekeyLoginUi(activity, new WXOnekeyCallback() {
            @Override
            public void onSuccess(String token) {
                // On success the flags are set as for a one-key login, the guest uid is promoted
                // when it matches after trimming (" 123 " equals "123"), and login continues with
                // or without certification depending on the idcard.
                ApiRequests.quickBindMobile(token, serverData.getUid(), new PCallBack<ServerData>() {
                    @Override
                    public void onSuccess(ServerData data) {
                        if (data != null) {
                            LogUtils.d("Point", "Binding success");
                            SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_ONEKEY_USERD", true);
                            SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_AGREED", true);
                            SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_CHECK_SELF", false);

                            if (SPutils.getUtils(SdkManager.getActivity()).getString("SP_WX_TOURIST_UID_NO_PHONE","").trim().equals(data.getUid().trim())){
                                SPutils.getUtils(SdkManager.getActivity()).putString("SP_WX_TOURIST_UID", data.getUid());
                            }

                            UserDbManager.getInstance().saveUser(data.getUserInfo());

                            if(!TextUtils.isEmpty(data.getIdcard())) {
                                SdkManager.this.authenticateAndLogin(data.getUserInfo(), data);
                            }else{
                                SdkManager.this.onLoginNoIdCard(data);
                            }
                        }
                        WXOneKeyPlugin.getInstance().finishAuthUI();
                    }

                    @Override
                    public void onFailure(HttpStatus httpStatus) {
                        // The server message is shown as a toast before the manual binding screen
                        // reopens; parse errors are swallowed.
                        if (httpStatus != null) {
                            try {
                                String msg = httpStatus.getData().getMsg();
                                httpStatus.getData().getLongmsg();
                                LogUtils.e("Point", "onFailure errorcode:" + httpStatus.getData().getErrorcode() +
                                        ";msg:" + msg);
                                    Toast.makeText(SdkManager.getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }catch (Exception e){e.printStackTrace();}
                        }
                        SdkManager.getInstance().showQuickLoginUi(serverData, tag);
                        WXOneKeyPlugin.getInstance().finishAuthUI();
                    }

                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Code 1011 continues the login without binding; any other code returns to the
                // manual binding screen.
                if (errorCode == 1011) {
                    if (!TextUtils.isEmpty(serverData.getIdcard())) {
                        SdkManager.this.authenticateAndLogin(serverData.getUserInfo(), serverData);
                    } else {
                        SdkManager.this.onLoginNoIdCard(serverData);
                    }
                } else {
                    SdkManager.getInstance().showQuickLoginUi(serverData, tag);
                }
                pAlertManager.dissmissLoadingView();
            }

            @Override
            public void onAuthViewShow(int errorCode, String errorDesc) {
                LogUtils.e("Point", "onAuthViewShow... code:msg ===> " + tag + " : " + errorCode + ":" + errorDesc);
                // Code 1000 keeps the plugin UI open; 1011 continues the login unbound, and other
                // codes fall back to manual binding.
                if (errorCode == 1011) {
                    if (!TextUtils.isEmpty(serverData.getIdcard())) {
                        SdkManager.this.authenticateAndLogin(serverData.getUserInfo(), serverData);
                    } else {
                        SdkManager.this.onLoginNoIdCard(serverData);
                    }
                }else if (errorCode != 1000){
                    SdkManager.getInstance().showQuickLoginUi(serverData, tag);
                }
                pAlertManager.dissmissLoadingView();
            }

            @Override
            public void onClickOtherPhone() {
                SdkManager.getInstance().showQuickLoginUi(serverData, tag);
                WXOneKeyPlugin.getInstance().finishAuthUI();
            }

            @Override
            public void onClickAccount(){
            }

            @Override
            public void onClickVisitor() {
            }

            @Override
            public void onClickHelp() {
            }

            @Override
            public void onClickKefu() {
            }
        }, true, "", "", "", "", "", "", false,
                !SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_ONEKEY_USERD", false), SdkManager.isDefaultAccountLogin(), "", SdkManager.isAccountLogin());
    }

    /***
     * 功能 一键绑定手机，绑定返利专用，已过滤已绑定过手机用户
     * @param listener
     */
    public void showOneKeyBindingRebate(final PBindCallListener listener) {
        // Rebate binding for the logged-in user: the bound state is checked first, so users who
        // already have a phone get onBindFailure instead of the one-key screen.
        LogUtils.e("Point", "showOneKeyBindingRebateUI...");
        if (activity == null || userInfo == null) {
            return;
        }
        queryBindingPhoneStatus(new PQueryBindingPhoneStatusListener() {
            @Override
            public void onSucceed(boolean b) {
                if (!b) { //未绑定过，登录一键绑定流程
                    showOneKeyBinding(listener);
                } else { //绑定过，直接关闭
                    // A query failure and an already-bound phone both end in onBindFailure, with
                    // different messages.
                    listener.onBindFailure("绑定过手机号了");
                }
            }

            @Override
            public void onFailure(String s) {
                listener.onBindFailure("绑定状态查询失败");
            }
        });
    }

    /**
     * 显示一键绑定
     */
    private void showOneKeyBinding(final PBindCallListener listener) {
        // Binds the phone to the current userInfo's uid; the result goes only to the given
        // listener, and unlike oneKeyBind no login is reported.
        final PAlertManager pAlertManager = new PAlertManager();
        pAlertManager.showLoadingView(activity, "加载中...");
        if (0 == SPutils.getUtils(SdkManager.getActivity()).getInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", -1)) {
            if (!SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_CHECK_SELF", true)) {
                SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_AGREED", false);
            }
        }

        WXOneKeyPlugin.getInstance().showOnekeyLoginUi(activity, new WXOnekeyCallback() {
            @Override
            public void onSuccess(String token) {
                ApiRequests.quickBindMobile(token, userInfo.getUid(), new PCallBack<ServerData>() {


                    @Override
                    public void onSuccess(ServerData data) {
                        if (data != null) {
                            //绑定手机成功了
                            LogUtils.d("Point", "Binding success");
                            SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_ONEKEY_USERD", true);
                            if (SPutils.getUtils(SdkManager.getActivity()).getString("SP_WX_TOURIST_UID_NO_PHONE","").trim().equals(data.getUid().trim())){
                                SPutils.getUtils(SdkManager.getActivity()).putString("SP_WX_TOURIST_UID", data.getUid());
                            }
                            // The bound data replaces the in-memory user and is saved, so later
                            // calls see the user marked as bound to a phone.
                            data.setIsmobile(true);
                            setUserInfo(data.getUserInfo());
                            UserDbManager.getInstance().saveUser(data.getUserInfo());
                            listener.onBindSucceed(data.getUid());
                        }else{
                            //绑定手机失败了
                            listener.onBindFailure("绑定失败");
                        }
                        WXOneKeyPlugin.getInstance().finishAuthUI();
                    }

                    @Override
                    public void onFailure(HttpStatus httpStatus) {
                        // Failures show the server message and fall back to the manual
                        // RebateBindingView with an empty tag.
                        if (httpStatus != null) {
                            try {
                                String msg = httpStatus.getData().getMsg();
                                httpStatus.getData().getLongmsg();
                                LogUtils.e("Point", "onFailure errorcode:" + httpStatus.getData().getErrorcode() +
                                        ";msg:" + msg);
                                    Toast.makeText(SdkManager.getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }catch (Exception e){e.printStackTrace();}
                        }
                        SdkManager.getInstance().bindMobile("", listener);
                        WXOneKeyPlugin.getInstance().finishAuthUI();
                    }

                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Code 1011 reports a user cancel to the listener; other codes open the manual
                // binding view.
                if (errorCode == 1011) {
                    listener.onBindFailure("用户取消");
                } else {
                    SdkManager.getInstance().bindMobile("", listener);
                }
                pAlertManager.dissmissLoadingView();
            }

            @Override
            public void onAuthViewShow(int errorCode, String errorDesc) {
                LogUtils.e("Point", "onAuthViewShow... code:msg ===> " + errorCode + ":" + errorDesc);
                // Code 1000 leaves the plugin UI alone; 1011 reports a cancel and other codes fall
                // back to manual binding.
                if (errorCode == 1011) {
                    listener.onBindFailure("用户取消");
                }else if (errorCode != 1000){
                    SdkManager.getInstance().bindMobile("",listener);
                }
                pAlertManager.dissmissLoadingView();
            }

            @Override
            public void onClickOtherPhone() {
                // Picking another phone closes the plugin UI first and opens manual binding tagged
                // "oneKeyBinding".
                WXOneKeyPlugin.getInstance().finishAuthUI();
                SdkManager.getInstance().bindMobile("oneKeyBinding", listener);
            }

            @Override
            public void onClickAccount() {
            }

            @Override
            public void onClickVisitor() {
            }

            @Override
            public void onClickHelp() {
            }

            @Override
            public void onClickKefu() {
            }
        }, true, "", "", "", "", "", "", false,
                !SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_ONEKEY_USERD", false),
                SdkManager.isDefaultAccountLogin(), "绑定即代表同意", SdkManager.isAccountLogin());
    }

    /**
     * Completes a login that needs no certification: it records agreement, notifies the login
     * listener, shows the welcome screen, then applies minor limits and any notice.
     */
    private void onLoginNoIdCard(ServerData data) {
        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_AGREED", true);
        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_CHECK_SELF", false);

        PLoginListener listener = getLoginListener();
        if (listener != null) {
            listener.onLoginSuccess(data.getUserEntity());
        }
        SdkManager.getInstance().loginWithEntity(data.getUserEntity(), false);
        SdkManager.getInstance().handleInfant(data.getInfant());
        if(data.getInfant()!=null){
            showNotice(data.getInfant().getNotice());
        }
    }

    private void showNotice(String notice){
        // Does nothing when the notice is empty or no Activity is set.
        if(SdkManager.getActivity() != null) {
            if(!TextUtils.isEmpty(notice)) {
                PAlertManager.showMessageOK(SdkManager.getActivity(), notice, null);
            }
        }
    }


    /**
     * 登录、绑定手机号时，加入实名认证逻辑
     */
    private void authenticateAndLogin(UserInfo info,ServerData serverData) {
        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_AGREED", true);
        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_CHECK_SELF", false);

        needIdCardAuth = true;
        SdkManager.getInstance().certification(info.getUid(), info.getIdcard(), new PAuthenticationCallListener() {
            // 如果实名认证没问题，跳转登录
            @Override
            public void onAuthenticationSucceed(String authMessage) {
                PLoginListener listener = getLoginListener();
                if (listener != null) {
                    if (info != null) {
                        listener.onLoginSuccess(info.getUserEntity());
                    }
                }
            }

            @Override
            public void onAuthenticationCancel() {
                if(serverData!=null && serverData.getInfant()!=null){
                    SdkManager.getInstance().handleInfant(serverData.getInfant());
                    if(SdkManager.getActivity() != null) {
                        if(!TextUtils.isEmpty(serverData.getInfant().getNotice())) {
                            PAlertManager.showMessageOK(SdkManager.getActivity(), serverData.getInfant().getNotice(), null);
                        }
                    }
                }
                PLoginListener listener = getLoginListener();
                if (listener != null) {
                    if (info != null) {
                        listener.onLoginSuccess(info.getUserEntity());
                    }
                }
            }

        });
    }

    /**
     * 功能：获取后台开关
     */
    private void loadSwitches() {
        // Each switch is applied only when its field is present, so a missing field keeps the
        // previous value; a failed request leaves all defaults, and switchesLoaded stays false.
        ApiRequests.switchBool(new PCallBack<SwitchBoolBean>() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onSuccess(SwitchBoolBean switchBoolBean) {
                if (switchBoolBean != null) {
                    switchesLoaded = true;
                    if (switchBoolBean.getUserReg() != null) {
                        userRegEnabled = switchBoolBean.getUserReg().isS();
                    }
                    if (switchBoolBean.getXieyi() != null) {
                        // The current agreement switch is always stored, but the first value is
                        // kept once as 1 or 0, with -1 meaning none stored yet. Example: the first
                        // reply false stores 0; a later true updates SP_WX_XIEYI_SWITCH while
                        // FIRST_DEAL stays 0.
                        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_XIEYI_SWITCH", switchBoolBean.getXieyi().isS());
                        // 保存第一次接口返回的协议开关，后续如果改变，以第一次的为主
                        if (-1 == SPutils.getUtils(SdkManager.getActivity()).getInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", -1)) {
                            SPutils.getUtils(SdkManager.getActivity()).putInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", switchBoolBean.getXieyi().isS() ? 1 : 0);
                        }
                    }
                    if (switchBoolBean.getKefu() != null) {
                        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_KEFU_SWITCH", switchBoolBean.getKefu().isS());
                    }
                    if (switchBoolBean.getAccountLogin() != null) {
                        accountLoginEnabled = switchBoolBean.getAccountLogin().isS();
                    }
                    if (switchBoolBean.getDefaultAccountLogin() != null) {
                        // Inverted: a server value of true turns the default-account login off.
                        defaultAccountLoginEnabled = !switchBoolBean.getDefaultAccountLogin().isS();
                    }
                }
            }
        });
    }

    /**
     * 显示用户选项ui
     */
    public void showUserInfoUi(UserInfo info) {
        // Opened when a stored guest uid matches a cached user, in place of creating a new guest
        // account.
        TouristAccountUI touristAccountUI = new TouristAccountUI(info);
        touristAccountUI.show();
    }

    /**
     * 切换账号点默认登录跳转
     */
    public void showServerLoginUi(ServerData data, String tag) {
        // After a new guest account is created, this shows its tip screen; the tag tells the
        // screen which flow started it.
        TouristTipUI touristTipUI = new TouristTipUI(data, tag);
        touristTipUI.show();
    }

    /**
     * 显示登录欢迎界面
     */
    public void loginWithEntity(UserEntity entity, boolean sessionLogin) {
        // sessionLogin is true when resumeLoginFlow reuses a cached session and false after a
        // fresh one-key or bind login.
        sessionFlag = sessionLogin;
        WelcomeUI welcomeUI = new WelcomeUI(entity, sessionLogin);
        welcomeUI.show();
    }

    public void setSessionFlag(boolean isSessionLogin) {
        sessionFlag = isSessionLogin;
    }

    /**
     * 切换账号跳转
     */
    public void showLoginChooser() {
        SwitchAccountUI switchAccountUI = new SwitchAccountUI();
        switchAccountUI.show();

    }

    public void checkScreenShot(final String account, String password, boolean flag, final PScreenShotUIListener listener) {
        // When PTools.checkScreenShot(account) is false, the screenshot dialog opens and the
        // listener fires on its dismissal; otherwise the listener fires at once. A null listener
        // is accepted.
        if (!PTools.checkScreenShot(account)) {
            ScreenshotDialog screenshotDialog = new ScreenshotDialog(account,password,flag);
            screenshotDialog.setDismissListener(listener);
            screenshotDialog.show();
        } else {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public static Activity getActivity() {
        // A missing Activity only prints a stack trace from an exception thrown and caught here,
        // then returns null, so callers must handle null.
        if (activity == null) {
            try {
                throw new com.wx.sdk.error.SDKException("Activity == null,请检查初始化");
            } catch (com.wx.sdk.error.SDKException e) {
                e.printStackTrace();
            }
        }
        return activity;
    }

    public static InitInfo getInitInfo() {
        // These getters log a message when the value is unset but still return it, null included.
        if (initInfo == null) {
            LogUtils.e("Point", "InitInfo_初始化失败,请检查初始化");
        }
        return initInfo;
    }


    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            LogUtils.e("Point", "NowLoginUser_未登录,请登录");
        }
        return userInfo;
    }

    public static String getPlatformUrl() {
        // Since initSDK stores "" for a missing key, only a null value triggers this log; an empty
        // URL passes silently.
        if (platformUrl == null) {
            LogUtils.e("Point", "LOGINUrl_注册失败,请检查初始化");
        }
        return platformUrl;
    }

    public static String getFcmUrl() {
        if (fcmUrl == null) {
            LogUtils.e("Point", "FCMURLUrl_注册失败,请检查初始化");
        }
        return fcmUrl;
    }

    public static String getPayUrl() {
        if (payUrl == null) {
            LogUtils.e("Point", "PAYUrl_注册失败,请检查初始化");
        }
        return payUrl;
    }

    /**
     * Public hooks with empty bodies here; openUrl, the help click and the cash buoy hand their
     * URLs to onReservedC when they cannot open them themselves.
     */
    public void onReservedB(String inp) {

    }

    public void onReservedC(String inp) {
    }

    /**
     * 用浏览器打开网页，无法打开时交给onReservedC
     */
    public void openUrl(String url) {
        // Opens the URL in an external viewer and passes it to onReservedC when no app can handle
        // it or the Activity is missing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            onReservedC(url);
        }
    }

    /**
     * These three getters expose the switch values set from the server, or their defaults of true
     * before any reply.
     */
    public static boolean isDefaultAccountLogin() {
        return defaultAccountLoginEnabled;
    }

    public static boolean isAccountLogin() {
        return accountLoginEnabled;
    }

    public static boolean isUserReg() {
        return userRegEnabled;
    }

    // 获取客服信息
    private void loadHelpInfo(final Activity context) {
        // The support QQ and phone numbers are stored under BEAN_SERVICE_QQ and BEAN_SERVICE_TEL,
        // using the Activity captured at init.
        ApiRequests.getHelpInfo(new PCallBack<HelpInfo>() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onSuccess(HelpInfo helpInfo) {
                if (helpInfo != null && context != null) {
                    SPutils.getUtils(context).putString("BEAN_SERVICE_QQ", helpInfo.getService_qq());
                    SPutils.getUtils(context).putString("BEAN_SERVICE_TEL", helpInfo.getService_tel());
                }
            }

        });
    }

    private void loadNotices() {

        ApiRequests.noticeAndDialog(new PCallBack<DialogNoticeData>() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onSuccess(final DialogNoticeData dialogNoticeData) {
                if (dialogNoticeData != null) {
                    // The notice shows only when isShow is "1", and its time field must be a
                    // numeric string for Integer.parseInt.
                    if ("1".equals(dialogNoticeData.notice_data.isShow)) {
                        SdkConfig.getInstance().showNotice(activity,
                                dialogNoticeData.notice_data.data,
                                dialogNoticeData.notice_data.url,
                                Integer.parseInt(dialogNoticeData.notice_data.time));
                    }

                    // The notice buoy appears when iconshow is "yes"; tapping it opens the buoy
                    // center with the icon info from the same reply.
                    if ("yes".equals(dialogNoticeData.dialog_data.iconshow)) {
                        BuoyManager.getInstance().getBuoy(activity, new FloastCallBack() {
                            @Override
                            public void onClick() {
                                new BuoyCenterDialog(dialogNoticeData.dialog_data.iconinfo).show();
                            }
                        });
                    }
                }

            }
        });
        ApiRequests.getConfig(new PCallBack<Status>() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(HttpStatus httpStatus) {}

            @Override
            public void onSuccess(final Status status) {
                // When the config is acknowledged, a cash buoy is added; its tap needs a logged-in
                // user and role data, and otherwise does nothing.
                if (status.isAck()) {
                    BuoyManager.getInstance().getCashBuoy(activity, new FloastCallBack() {
                        @Override
                        public void onClick() {
                            if (SdkManager.getUserInfo() != null && SdkManager.this.getRoleData() != null) {
                                // uid, session token and role id, name and level are signed and
                                // appended to payUrl + "/c", and the resulting link goes to
                                // onReservedC.
                                Map<String, String> params = new HashMap<>();
                                params.put("uid", SdkManager.getUserInfo().getUid());
                                params.put("token", SdkManager.getUserInfo().getSessionid());
                                params.put("roleid", SdkManager.this.getRoleData().getRoleId());
                                params.put("rolename", SdkManager.this.getRoleData().getRoleName());
                                params.put("level", SdkManager.this.getRoleData().getRoleLevel());

                                String url = SdkManager.getPayUrl() + "/c";
                                SdkManager.this.onReservedC(PTools.getLink(url, ApiRequests.signParams(params, true)));

                            }
                        }
                    });
                }

            }

        });
    }

    public void reportLoginOrLogout(int status) {
        // Without a logged-in user nothing is sent; status 1 comes from the delayed resume
        // runnable, and 0 comes from logout, exit and onPause.
        if (userInfo == null) {
            LogUtils.e("Point", "reportLoginOrLogout_未登录,请登录");
            return;
        }
        Log.i("wx_Point", "reportLoginOrLogout... status ===> " + status);
        // The response is ignored in every callback, so a failed report is neither retried nor
        // surfaced.
        ApiRequests.logout(getUserInfo().getUid(), status, new PCallBack<Object>() {
            @Override
            public void onRequestBefore() {
            }


            @Override
            public void onFailure(HttpStatus httpStatus) {
            }

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    /**
     * 功能：确保开关接口已加载，再继续登录流程
     */
    public void ensureSwitchesLoaded() {
        // Trace: login calls this with nothing loaded, so a request is sent and the call returns;
        // the callback, whether success, failure or error, calls back in, finds switchRequesting
        // true and proceeds to resumeLoginFlow, so login continues even when the fetch fails.
        if (!switchesLoaded && !switchRequesting) {
            switchRequesting = true;
            ApiRequests.switchBool(new PCallBack<SwitchBoolBean>() {
                @Override
                public void onSuccess(SwitchBoolBean switchBoolBean) {
                    if (switchBoolBean != null) {
                        switchesLoaded = true;
                        if (switchBoolBean.getUserReg() != null) {
                            userRegEnabled = switchBoolBean.getUserReg().isS();
                        }
                        if (switchBoolBean.getXieyi() != null) {
                            SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_XIEYI_SWITCH", switchBoolBean.getXieyi().isS());
                            // 保存第一次接口返回的协议开关，后续如果改变，以第一次的为主
                            if (-1 == SPutils.getUtils(SdkManager.getActivity()).getInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", -1)) {
                                SPutils.getUtils(SdkManager.getActivity()).putInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", switchBoolBean.getXieyi().isS() ? 1 : 0);
                            }
                        }
                        if (switchBoolBean.getKefu() != null) {
                            SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_KEFU_SWITCH", switchBoolBean.getKefu().isS());
                        }
                        if (switchBoolBean.getAccountLogin() != null) {
                            accountLoginEnabled = switchBoolBean.getAccountLogin().isS();
                        }
                        if (switchBoolBean.getDefaultAccountLogin() != null) {
                            defaultAccountLoginEnabled = !switchBoolBean.getDefaultAccountLogin().isS();
                        }
                    }
                    ensureSwitchesLoaded();
                }

                @Override
                public void onRequestBefore() {
                }

                @Override
                public void onFailure(HttpStatus httpStatus) {
                    super.onFailure(httpStatus);
                    ensureSwitchesLoaded();
                }

                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);
                    ensureSwitchesLoaded();
                }
            });
            return;
        }
        resumeLoginFlow();
    }

    /**
     * Makes the third-party handoff for a guest account happen at most once per instance.
     */
    private boolean firstThirdLogin = true;

    private void resumeLoginFlow() {
        List<UserInfo> cachedUsers = com.wx.sdk.common.UserDbManager.getInstance().getAllUsers();
        // A blocked login, a null cache or an empty cache goes straight to the account chooser.
        if (!getInstance().isLoginBlocked && cachedUsers != null && cachedUsers.size() > 0) {
            // On the first pass with a guest as the first cached user, login is handed to
            // onGGLoginListener and returns early; without that listener the flag is still cleared
            // and the normal path follows.
            if (firstThirdLogin && UserDbManager.getInstance().isTempUser(cachedUsers.get(0))) { //第一次 且 是游客账号
                firstThirdLogin = false;
                if (thirdListener != null) {
                    thirdListener.onGGLoginListener();
                    return;
                }
            }
            // Right after logout the chooser opens once; otherwise the first cached user is logged
            // in automatically when it has a non-empty session id, and the chooser opens when it
            // does not.
            if (justLoggedOut) {
                justLoggedOut = false;
                SdkManager.getInstance().showLoginChooser();
            } else {
                UserEntity userEntity = cachedUsers.get(0).getUserEntity();
                if (userEntity != null && !TextUtils.isEmpty(userEntity.getSessionid())) {
                    SdkManager.getInstance().loginWithEntity(cachedUsers.get(0).getUserEntity(), true);
                } else {
                    SdkManager.getInstance().showLoginChooser();
                }
            }
        } else {
            SdkManager.getInstance().showLoginChooser();
        }
        // A login flow in progress cancels any pending return report.
        removeReportLogin();
    }

    /**
     * 创建用户
     */
    public void createUser(String channelUid, String channelToken) {
        // On success a local UserInfo is built with istemp "4" and session time "0" and saved
        // before the listener is told, so a cached-session login can find it.
        ApiRequests.createChannelUser(channelUid, channelToken, new PCallBack<CreateUser>() {
            @Override
            public void onSuccess(CreateUser createUser) {
                if (createUser != null) {
                    UserInfo info = new UserInfo();
                    info.setAccount(createUser.getUsername());
                    info.setPassword(createUser.getPassword());
                    info.setUid(createUser.getUid());
                    info.setIstemp("4");
                    info.setSessionid(createUser.getSessionid());
                    info.setSessiontime("0");
                    info.setIdcard(createUser.getIdcard());
                    UserDbManager.getInstance().saveUser(info);
                    PCreateUserListener listener = getCreateUserListener();
                    if (listener != null) {
                        listener.onCreateSuccess(createUser.getUid(), createUser.getChannelUserName(), createUser.getSessionid(),
                                createUser.getChannelid(), createUser.getChannelname(), createUser.getIdcard());
                    }
                    // When the server enables binding, the screenshot check runs with the
                    // generated username and password and no listener.
                    if (createUser.isBind_open()) {
                        checkScreenShot(createUser.getUsername(), createUser.getPassword(), createUser.isBind_open_force(), null);
                    }
                    // Minor-protection limits from the reply are applied right away, and a zero
                    // remaining time closes the app.
                    Infant infant = createUser.getInfant();
                    if (infant != null) {
                        SdkManager.getInstance().handleInfant(infant);
                    }
                } else {
                    PCreateUserListener listener = getCreateUserListener();
                    if (listener != null) {
                        listener.onCreateFailure(PTools.getResString(getActivity(), "p_c_create_user_error"));
                    }
                }
            }

            @Override
            public void onFailure(HttpStatus httpStatus) {
                super.onFailure(httpStatus);
                PCreateUserListener listener = getCreateUserListener();
                if (listener != null) {
                    listener.onCreateFailure(PTools.getResString(getActivity(), "p_c_create_user_error"));
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onRequestBefore() {
            }
        });
    }

    /**
     * 创建用户（不保存会话）
     */
    public void createUserNoSession(String channelUid, String channelToken, String extra) {
        // Same as createUser except that istemp is "247" and the stored session id is empty, so
        // resumeLoginFlow would show the chooser rather than auto-login when this user is first in
        // the cache; the listener still receives the server's session id.
        ApiRequests.createChannelUserWithChannelId(channelUid, channelToken, extra, new PCallBack<CreateUser>() {
            @Override
            public void onSuccess(CreateUser createUser) {
                if (createUser != null) {
                    UserInfo info = new UserInfo();
                    info.setAccount(createUser.getUsername());
                    info.setPassword(createUser.getPassword());
                    info.setUid(createUser.getUid());
                    info.setIstemp("247");
                    info.setSessionid("");
                    info.setSessiontime("0");
                    info.setIdcard(createUser.getIdcard());
                    UserDbManager.getInstance().saveUser(info);
                    PCreateUserListener listener = getCreateUserListener();
                    if (listener != null) {
                        listener.onCreateSuccess(createUser.getUid(), createUser.getChannelUserName(), createUser.getSessionid(),
                                createUser.getChannelid(), createUser.getChannelname(), createUser.getIdcard());
                    }
                    if (createUser.isBind_open()) {
                        checkScreenShot(createUser.getUsername(), createUser.getPassword(), createUser.isBind_open_force(), null);
                    }
                    Infant infant = createUser.getInfant();
                    if (infant != null) {
                        SdkManager.getInstance().handleInfant(infant);
                    }
                } else {
                    PCreateUserListener listener = getCreateUserListener();
                    if (listener != null) {
                        listener.onCreateFailure(PTools.getResString(getActivity(), "p_c_create_user_error"));
                    }
                }
            }

            @Override
            public void onFailure(HttpStatus httpStatus) {
                super.onFailure(httpStatus);
                PCreateUserListener listener = getCreateUserListener();
                if (listener != null) {
                    listener.onCreateFailure(PTools.getResString(getActivity(), "p_c_create_user_error"));
                }
            }
        });
    }

    /**
     * 获取渠道登录开关
     */
    private void loadLoginSwitch() {
        // Status 0 turns channel login on; any other value turns it off, so login() then uses the
        // built-in flow.
        ApiRequests.loginSwitch(new PCallBack<LoginSwitch>() {
            @Override
            public void onSuccess(LoginSwitch loginSwitch) {
                channelLoginEnabled = loginSwitch.getStatus() == 0;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onRequestBefore() {
            }
        });
    }

    /**
     * 功能：查询防沉迷状态
     *
     * @param idcard 身份证号码
     * @param verify 验证码
     */

    public void queryInfant(String idcard, String verify) {
        // Requires a logged-in user; the age query's result is applied through handleInfant.
        if (userInfo == null) {
            LogUtils.e("Point", "NowLoginUser_未登录,请登录");
            return;
        }
        ApiRequests.getInfantInfoByAge(userInfo.getUid(), idcard, verify, new PCallBack<GetInfant>() {

            @Override
            public void onSuccess(GetInfant getInfant) {
                if (getInfant != null) {
                    handleInfant(getInfant.getInfant());
                }
            }
        });
    }

    public void handleInfant(Infant infant) {
        if (infant != null) {
            // A remaining time of 0 shows the message, and its OK finishes the Activity and kills
            // the process; otherwise MinorGuard starts timing with the limits. A null infant does
            // nothing.
            if (infant.getLtime() == 0) {
                // 提示，并关闭app
                PAlertManager.showMessageOK(getActivity(), infant.getMsg(),
                        new PAlertManager.onClickListener() {
                            @Override
                            public void onClick() {
                                getActivity().finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                return;
            }
            MinorGuard.getInstance().start(infant.getLtime(), infant.getNtime(), infant.getNmsg(), infant.getMsg());
        }
    }

    /**
     * Role data is kept per instance, unlike most state, so onDestroy's reset of the singleton
     * drops it.
     */
    public RoleData getRoleData() {
        return roleData;
    }

    public void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }

    public PExitListener getExitListener() {
        return exitListener;
    }

    /**
     * Unlike the listener setters above, this writes the static field through the class name.
     */
    public void setExitListener(PExitListener exitListener) {
        SdkManager.exitListener = exitListener;
    }

}
