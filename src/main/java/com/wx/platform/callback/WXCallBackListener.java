/*
 * Base class the host game extends to receive SDK status events. Each notification arrives as an
 * int event code plus message text or user fields. Most text constants are read from string
 * resources through the platform activity when this class is first loaded. The exit, dashboard,
 * switching and submit texts are fixed Chinese literals. Several codes have no text constant, and
 * some texts have no code.
 */
package com.wx.platform.callback;

import android.os.Handler;

import com.wx.platform.WXCommPlatform;
import com.wx.sdk.utils.PTools;

/**
 * <p>
 * 文件描述：<b>定义外部回调用于接收SDK主要状态通知</b>
 */
public abstract class WXCallBackListener {

    /**
     * Public static and never assigned here, so it stays null until code elsewhere sets it.
     */
    public static Handler mHandler;
    //定义状态常量，用于外部识别SDK状态
    public static final String TXT_Initialize_OK = PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_init_success");
    /**
     * The codes are not contiguous: values such as 3 to 6, 9, 14, 15 and 19 are not defined in
     * this class. Each success code is followed by its error code.
     */
    public static final int WX_Initialize_OK = 1;
    public static final String TXT_Initialize_ERROR = PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_init_fail");
    public static final int WX_Initialize_ERROR = 2;
    /**
     * The permission and network texts have no matching int code.
     */
    public static final String TXT_Permission_ERROR = PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_grant_fail");
    public static final String TXT_NET_ERROR = PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_net_error");
    public static final String TXT_USER_SUCCESS = PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_login_success");
    public static final int WX_Login_USER_SUCCESS = 7;
    public static final String TXT_Login_USER_ERROR = PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_login_fail");
    public static final int WX_Login_USER_ERROR = 8;
    public static final String TXT_LogoutCallBack_OK = PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_logout_success");
    public static final int WX_LogoutCallBack_OK = 10;
    public static final String TXT_LogoutCallBack_ERROR = PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_logout_fail");
    public static final int WX_LogoutCallBack_ERROR = 11;
    public static final String TXT_PayProcess_OK = PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_pay_success");
    public static final int WX_PayProcess_OK = 12;
    public static final String TXT_PayProcess_ERROR = PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_pay_fail");
    public static final int WX_PayProcess_ERROR = 13;
    /**
     * From here on the texts are literals, not resources, so they are not localized.
     */
    public static final String TXT_Exit_OK = "退出成功";
    public static final int WX_Exit_OK = 25;
    public static final String TXT_Exit_ERROR = "退出失败";
    public static final int WX_Exit_ERROR = 26;
    public static final String TXT_ShowDashboard_OK = "展示成功";
    public static final int WX_ShowDashboard_OK = 16;
    public static final String TXT_ShowDashboard_ERRORR = "展示失败";
    public static final int WX_ShowDashboard_ERROR = 17;
    public static final String TXT_Switchingaccount_OK = "切换成功";
    public static final int WX_Switchingaccount_OK = 18;
    public static final String TXT_Switchingaccount_ERROR = "切换失败";
    public static final int WX_Switchingaccount_ERROR = 20;
    public static final String TXT_SubmitUserInfo_OK = "上传成功";
    public static final int WX_SubmitUserInfo_OK = 21;
    public static final String TXT_SubmitUserInfo_ERROR = "上传失败";
    public static final int WX_SubmitUserInfo_ERROR = 22;
    /**
     * The back-key codes have no matching text constants.
     */
    public static final int WX_KeyBack_OK = 23;
    public static final int WX_KeyBack_ERROR = 24;


    public abstract void OnInitializeListener(int event, String msg);

    public abstract void OnExitListener(int event, String msg);

    /**
     * Takes no arguments, unlike the other hooks.
     */
    public abstract void OnNoExitViewListener();

    /**
     * Carries the game user id, member id, member name and session token. It has the same
     * parameter list as the account-switch hook.
     */
    public abstract void OnLoginListener(int event, String game_User_Id, String mem_User_Id, String mem_User_Name, String token);

    public abstract void OnLogoutListener(int event, String msg);

    /**
     * Also carries the order id that the payment result refers to.
     */
    public abstract void OnPayProcessListener(int event, String oid, String msg);

    public abstract void OnShowDashboardListener(int event, String msg);

    public abstract void OnSwitchingaccountListener(int event, String game_User_Id, String mem_User_Id, String mem_User_Name, String token);

    public abstract void OnSubmitUserInfoListener(int event, String errorMsg);
}
