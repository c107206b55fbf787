/*
 * Bridges to an optional analytics SDK packaged as com.wx.baidu.WXBaidu, reached only through
 * reflection so the app runs without it. Each method looks the class up by name, builds a fresh
 * instance with its no-arg constructor and calls one method through ReflectInvoker. Any exception,
 * such as the class being absent, is caught and logged. Callers never see a failure, and no
 * instance is kept between calls.
 */
package com.wx.platform.plugin;

import android.app.Application;

import com.wx.common.tools.LogTools;
import com.wx.platform.utils.ReflectInvoker;

public class BaiduActionPlugin {

    private static boolean loaded;

    private static BaiduActionPlugin instance;

    private BaiduActionPlugin() {
    }

    /**
     * The singleton is created lazily, and the null check is repeated under the class lock so that
     * threads racing here build one instance.
     */
    public static BaiduActionPlugin getInstance() {
        if (instance == null) {
            synchronized (BaiduActionPlugin.class) {
                if (instance == null) {
                    instance = new BaiduActionPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * paramTypes must match WXBaidu's declared signature in this exact order, or the lookup fails
     * and is only logged.
     */
    public void initApplication(Application application, String wx_app_id, String wx_app_key) {
        LogTools.e("baidu_action_plugin", "baidu initApplication");
        try {
            Class<?> cls = Class.forName("com.wx.baidu.WXBaidu");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {Application.class, String.class, String.class};
            ReflectInvoker.invoke("com.wx.baidu.WXBaidu", obj, "initApplication", paramTypes, application, wx_app_id, wx_app_key);
        } catch (Exception e) {
            loaded = false;
            LogTools.e("baidu_action_plugin", "baidu plugin not found ignore error");
            LogTools.e("baidu_action_plugin", "error: " + e.getMessage());
        }
    }

    /**
     * Empty type and value arrays select the no-arg method.
     */
    public void onUpgrade() {
        try {
            LogTools.e("baidu_action_plugin", "baidu onUpgradeEvent");
            Class<?> cls = Class.forName("com.wx.baidu.WXBaidu");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {};
            Object[] params = {};
            ReflectInvoker.invoke("com.wx.baidu.WXBaidu", obj, "onUpgradeEvent", paramTypes, params);
        } catch (Exception e) {
            LogTools.e("baidu_action_plugin", "baidu plugin not found ignore error");
            LogTools.e("baidu_action_plugin", "error: " + e.getMessage());
        }
    }

    public void onRole() {
        try {
            LogTools.e("baidu_action_plugin", "baidu onRoleEVent");
            Class<?> cls = Class.forName("com.wx.baidu.WXBaidu");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {};
            Object[] params = {};
            // Method names are passed verbatim, including the spelling onRoleEVent, and must match
            // the declared name exactly.
            ReflectInvoker.invoke("com.wx.baidu.WXBaidu", obj, "onRoleEVent", paramTypes, params);
        } catch (Exception e) {
            LogTools.e("baidu_action_plugin", "baidu plugin not found ignore error");
            LogTools.e("baidu_action_plugin", "error: " + e.getMessage());
        }
    }

    public void onRegister() {
        try {
            LogTools.e("baidu_action_plugin", "baidu onRegisterEvent");
            Class<?> cls = Class.forName("com.wx.baidu.WXBaidu");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {};
            Object[] params = {};
            ReflectInvoker.invoke("com.wx.baidu.WXBaidu", obj, "onRegisterEvent", paramTypes, params);
        } catch (Exception e) {
            LogTools.e("baidu_action_plugin", "baidu plugin not found ignore error");
            LogTools.e("baidu_action_plugin", "error: " + e.getMessage());
        }
    }

    /**
     * The amount string is passed through as given, with no parsing or validation.
     */
    public void onPay(String amount) {
        try {
            LogTools.e("baidu_action_plugin", "baidu onPayEvent");
            Class<?> cls = Class.forName("com.wx.baidu.WXBaidu");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {String.class};
            ReflectInvoker.invoke("com.wx.baidu.WXBaidu", obj, "onPayEvent", paramTypes, amount);
        } catch (Exception e) {
            LogTools.e("baidu_action_plugin", "baidu plugin not found ignore error");
            LogTools.e("baidu_action_plugin", "error: " + e.getMessage());
        }
    }

    /**
     * The int and array types are listed explicitly so that reflection finds the overload that
     * takes a primitive int request code.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            LogTools.e("baidu_action_plugin", "baidu onRequestPermissionsResult");
            Class<?> cls = Class.forName("com.wx.baidu.WXBaidu");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {int.class, String[].class, int[].class};
            ReflectInvoker.invoke("com.wx.baidu.WXBaidu", obj, "onRequestPermissionsResult", paramTypes, requestCode, permissions, grantResults);
        } catch (Exception e) {
            LogTools.e("baidu_action_plugin", "baidu plugin not found ignore error");
            LogTools.e("baidu_action_plugin", "error: " + e.getMessage());
        }
    }
}
