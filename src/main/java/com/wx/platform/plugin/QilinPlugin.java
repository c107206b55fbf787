/*
 * Forwards game lifecycle and account events to an optional WXQilinSdk component found by class
 * name, so the host works whether or not it is bundled. There is no enabled flag: every method
 * tries the reflective call each time and relies on the catch to absorb a missing class. Each
 * method creates a new instance, passes the class name, instance, method name, parameter types and
 * arguments to ReflectInvoker.invoke, and logs any Exception instead of throwing. Two methods
 * normalize input first: an empty role id is sent as an empty string, and a role level is parsed
 * to an int.
 */
package com.wx.platform.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wx.common.tools.LogTools;
import com.wx.platform.utils.ReflectInvoker;

public class QilinPlugin {
    private static QilinPlugin instance;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private QilinPlugin() {
    }

    /**
     * Lazily creates the instance. The second null check inside the class lock keeps two threads
     * that both saw null from building two objects.
     */
    public static QilinPlugin getInstance() {
        if (instance == null) {
            synchronized (QilinPlugin.class) {
                if (instance == null) {
                    instance = new QilinPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * No state records whether this call succeeded, so later calls do not depend on init having
     * run.
     */
    public void init(Context context, String appID, String appKey) {
        String ACTION = "iqiyi_qilin_action_plugin";
        try {
            LogTools.e(ACTION, "init...");
            String CLASS_NAME = "com.wx.qilin.WXQilinSdk";
            Object clsObject = Class.forName(CLASS_NAME).newInstance();
            String methodName = "init";
            Class[] clsParams = new Class[]{Context.class, String.class, String.class};
            ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, context, appID, appKey);
        } catch (Exception e) {
            LogTools.e(ACTION, "aiqiyi sdk not found ignore error");
            LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }

    /**
     * 注册成功调用
     */
    public void onRegister() {
        String ACTION = "iqiyi_qilin_action_plugin";
        try {
            LogTools.e(ACTION, "onRegister...");
            String CLASS_NAME = "com.wx.qilin.WXQilinSdk";
            Object clsObject = Class.forName(CLASS_NAME).newInstance();
            String methodName = "onRegister";
            // The empty type and argument arrays describe a call with no arguments.
            Class[] clsParams = new Class[]{};
            Object[] objects = new Object[]{};
            ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, objects);
        } catch (Exception e) {
            LogTools.e(ACTION, "aiqiyi sdk not found ignore error");
            LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }

    /**
     * 支付成功调用
     */
    public void onPay(String userId) {
        String ACTION = "iqiyi_qilin_action_plugin";
        try {
            LogTools.e(ACTION, "onPay...");
            String CLASS_NAME = "com.wx.qilin.WXQilinSdk";
            Object clsObject = Class.forName(CLASS_NAME).newInstance();
            String methodName = "onPay";
            Class[] clsParams = new Class[]{String.class};
            // userId is forwarded unchanged, null included.
            ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, userId);
        } catch (Exception e) {
            LogTools.e(ACTION, "aiqiyi sdk not found ignore error");
            LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }

    /**
     * 创建角色调用，空值按 "" 传递
     */
    public void onGameCreateRole(String gameRoleId) {
        String ACTION = "iqiyi_qilin_action_plugin";
        try {
            LogTools.e(ACTION, "onGameCreateRole...");
            String CLASS_NAME = "com.wx.qilin.WXQilinSdk";
            Object clsObject = Class.forName(CLASS_NAME).newInstance();
            String methodName = "onGameCreateRole";
            Class[] clsParams = new Class[]{String.class};
            // TextUtils.isEmpty is true for both null and "", so either one arrives as "". A value
            // such as "r42" passes through as is.
            ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, TextUtils.isEmpty(gameRoleId) ? "" : gameRoleId);
        } catch (Exception e) {
            LogTools.e(ACTION, "aiqiyi sdk not found ignore error");
            LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }

    /**
     * 角色升级调用，等级无法解析时按 0 传递
     */
    public void onGameUpgradeRole(String roleLevel) {
        // Starts at 0, so a null level skips parsing and still sends 0.
        int level = 0;
        if (roleLevel != null) {
            try {
                // "15" gives 15. "15a", " 15", or a number past the int range throws
                // NumberFormatException and falls back to 0.
                level = Integer.parseInt(roleLevel);
            } catch (Exception e) {
                level = 0;
            }
        }
        String ACTION = "iqiyi_qilin_action_plugin";
        try {
            LogTools.e(ACTION, "onGameUpgradeRole... levelInt ===> " + level);
            String CLASS_NAME = "com.wx.qilin.WXQilinSdk";
            Object clsObject = Class.forName(CLASS_NAME).newInstance();
            String methodName = "onGameUpgradeRole";
            // The parameter type is the primitive int.class, not Integer.class.
            Class[] clsParams = new Class[]{int.class};
            ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, level);
        } catch (Exception e) {
            LogTools.e(ACTION, "aiqiyi sdk not found ignore error");
            LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }

    /**
     * Needs no prior init in this class. It takes an Activity, matching the Activity.class
     * parameter type declared below.
     */
    public void onResume(Activity activity) {
        String ACTION = "iqiyi_qilin_action_plugin";
        try {
            LogTools.e(ACTION, "onResume...");
            String CLASS_NAME = "com.wx.qilin.WXQilinSdk";
            Object clsObject = Class.forName(CLASS_NAME).newInstance();
            String methodName = "onResume";
            Class[] clsParams = new Class[]{Activity.class};
            ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, activity);
        } catch (Exception e) {
            LogTools.e(ACTION, "aiqiyi sdk not found ignore error");
            LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }

    public void onDestroy(Activity activity) {
        String ACTION = "iqiyi_qilin_action_plugin";
        try {
            LogTools.e(ACTION, "onDestroy...");
            String CLASS_NAME = "com.wx.qilin.WXQilinSdk";
            Object clsObject = Class.forName(CLASS_NAME).newInstance();
            String methodName = "onDestroy";
            Class[] clsParams = new Class[]{Activity.class};
            ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, activity);
        } catch (Exception e) {
            LogTools.e(ACTION, "kuaishou sdk not found ignore error");
            LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }
}
