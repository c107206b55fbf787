/*
 * Bridges to an optional com.wx.kuaishou.WXKuaishouSdk, invoked only through reflection so that
 * builds without it still work. Each method loads the class, creates a new instance and calls one
 * method whose parameter types are listed to match its declaration. Lifecycle calls pass the
 * Activity. Game events first normalize their inputs: an empty role name becomes an empty string
 * and the level becomes an int. Failures are caught and logged, never rethrown.
 */
package com.wx.platform.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wx.common.tools.LogTools;
import com.wx.platform.utils.ReflectInvoker;

public class KuaishouActionPlugin {

    private static KuaishouActionPlugin instance;

    private KuaishouActionPlugin() {
    }

    /**
     * The singleton is created lazily, guarded by a second null check under the class lock.
     */
    public static KuaishouActionPlugin getInstance() {
        if (instance == null) {
            synchronized (KuaishouActionPlugin.class) {
                if (instance == null) {
                    instance = new KuaishouActionPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * The four parameters go in the order Context, appid, appname, channel. Any mismatch with the
     * SDK's declaration fails the lookup and is only logged.
     */
    public void init(Context context, String appid, String appname, String channel) {
        try {
            LogTools.e("kuaishou_action_plugin", "init...");
            Class<?> cls = Class.forName("com.wx.kuaishou.WXKuaishouSdk");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {Context.class, String.class, String.class, String.class};
            ReflectInvoker.invoke("com.wx.kuaishou.WXKuaishouSdk", obj, "init", paramTypes, context, appid, appname, channel);
        } catch (Exception e) {
            LogTools.e("kuaishou_action_plugin", "kuaishou sdk not found ignore error");
            LogTools.e("kuaishou_action_plugin", "error: " + e.getMessage());
        }
    }

    /**
     * Empty arrays select the no-arg onRegister.
     */
    public void onRegister() {
        try {
            LogTools.e("kuaishou_action_plugin", "onRegister...");
            Class<?> cls = Class.forName("com.wx.kuaishou.WXKuaishouSdk");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {};
            Object[] params = {};
            ReflectInvoker.invoke("com.wx.kuaishou.WXKuaishouSdk", obj, "onRegister", paramTypes, params);
        } catch (Exception e) {
            LogTools.e("kuaishou_action_plugin", "kuaishou sdk not found ignore error");
            LogTools.e("kuaishou_action_plugin", "error: " + e.getMessage());
        }


    }

    public void onPay(String orderId) {
        try {
            LogTools.e("kuaishou_action_plugin", "onPay...");
            Class<?> cls = Class.forName("com.wx.kuaishou.WXKuaishouSdk");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {String.class};
            ReflectInvoker.invoke("com.wx.kuaishou.WXKuaishouSdk", obj, "onPay", paramTypes, orderId);
        } catch (Exception e) {
            LogTools.e("kuaishou_action_plugin", "kuaishou sdk not found ignore error");
            LogTools.e("kuaishou_action_plugin", "error: " + e.getMessage());
        }
    }

    public void onGameCreateRole(String roleName) {
        try {
            LogTools.e("kuaishou_action_plugin", "onGameCreateRole...");
            Class<?> cls = Class.forName("com.wx.kuaishou.WXKuaishouSdk");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {String.class};
            // A null name becomes an empty string, so the reflective call never receives null for
            // it.
            ReflectInvoker.invoke("com.wx.kuaishou.WXKuaishouSdk", obj, "onGameCreateRole", paramTypes, TextUtils.isEmpty(roleName)?"":roleName);
        } catch (Exception e) {
            LogTools.e("kuaishou_action_plugin", "kuaishou sdk not found ignore error");
            LogTools.e("kuaishou_action_plugin", "error: " + e.getMessage());
        }
    }

    /**
     * Converts the level to an int before the call. Null stays 0 and "12" gives 12. A non-numeric
     * value such as "abc" throws, the error is swallowed, and the level is also 0.
     */
    public void onGameUpgradeRole(String level) {
        int levelInt = 0;
        try {
            if(level != null) {
                levelInt = Integer.parseInt(level);
            }
        } catch (Exception e) {}

        try {
            LogTools.e("kuaishou_action_plugin", "onGameUpgradeRole... levelInt ===> "+levelInt);
            Class<?> cls = Class.forName("com.wx.kuaishou.WXKuaishouSdk");
            Object obj = cls.newInstance();
            // The declared parameter is a primitive int, so int.class is listed and the boxed
            // levelInt is passed as the value.
            Class<?>[] paramTypes = {int.class};
            ReflectInvoker.invoke("com.wx.kuaishou.WXKuaishouSdk", obj, "onGameUpgradeRole", paramTypes, levelInt);
        } catch (Exception e) {
            LogTools.e("kuaishou_action_plugin", "kuaishou sdk not found ignore error");
            LogTools.e("kuaishou_action_plugin", "error: " + e.getMessage());
        }
    }

    /**
     * Forwards the activity lifecycle. onResume and onPause each create their own instance as
     * well.
     */
    public void onResume(Activity activity) {
        try {
            LogTools.e("kuaishou_action_plugin", "onResume...");
            Class<?> cls = Class.forName("com.wx.kuaishou.WXKuaishouSdk");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {Activity.class};
            ReflectInvoker.invoke("com.wx.kuaishou.WXKuaishouSdk", obj, "onResume", paramTypes, activity);
        } catch (Exception e) {
            LogTools.e("kuaishou_action_plugin", "kuaishou sdk not found ignore error");
            LogTools.e("kuaishou_action_plugin", "error: " + e.getMessage());
        }
    }

    public void onPause(Activity activity) {
        try {
            LogTools.e("kuaishou_action_plugin", "onPause...");
            Class<?> cls = Class.forName("com.wx.kuaishou.WXKuaishouSdk");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {Activity.class};
            ReflectInvoker.invoke("com.wx.kuaishou.WXKuaishouSdk", obj, "onPause", paramTypes, activity);
        } catch (Exception e) {
            LogTools.e("kuaishou_action_plugin", "kuaishou sdk not found ignore error");
            LogTools.e("kuaishou_action_plugin", "error: " + e.getMessage());
        }
    }

}
