/*
 * Bridges to an optional com.wx.gdt.WXGdtSdk, called only through reflection so that its absence
 * is tolerated. Each call builds a new instance with the no-arg constructor and invokes one method
 * by name. Errors are logged and swallowed.
 */
package com.wx.platform.plugin;

import android.content.Context;

import com.wx.common.tools.LogTools;
import com.wx.platform.utils.ReflectInvoker;

public class GdtActionPlugin {

    private static boolean loaded = false;

    private static GdtActionPlugin instance;

    private GdtActionPlugin() {
    }

    /**
     * The singleton is created lazily, with the null check repeated under the class lock.
     */
    public static GdtActionPlugin getInstance() {
        if (instance == null) {
            synchronized (GdtActionPlugin.class) {
                if (instance == null) {
                    instance = new GdtActionPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * Takes a Context rather than an Application, and the types must match
     * initApplication(Context, String, String) exactly.
     */
    public void initApplication(Context context, String miniAppId, String miniAppkey) {
        try {
            LogTools.e("gdt_action_plugin", "gdt onCreate");
            Class<?> cls = Class.forName("com.wx.gdt.WXGdtSdk");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {Context.class, String.class, String.class};
            ReflectInvoker.invoke("com.wx.gdt.WXGdtSdk", obj, "initApplication", paramTypes, context, miniAppId, miniAppkey);
        } catch (Exception e) {
            loaded = false;
            LogTools.e("gdt_action_plugin", "gdt plugin not found ignore error");
            LogTools.e("gdt_action_plugin", "error: " + e.getMessage());
        }
    }

    /**
     * A new instance is created here too, so anything set on the instance during initApplication
     * does not carry over.
     */
    public void onResume() {
        try {
            LogTools.e("gdt_action_plugin", "gdt resume");
            Class<?> cls = Class.forName("com.wx.gdt.WXGdtSdk");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {};
            Object[] params = {};
            ReflectInvoker.invoke("com.wx.gdt.WXGdtSdk", obj, "onResume", paramTypes, params);
        } catch (Exception e) {
            LogTools.e("gdt_action_plugin", "gdt plugin not found ignore error");
            LogTools.e("gdt_action_plugin", "error: " + e.getMessage());
        }
    }

    /**
     * Empty arrays select the no-arg onRegister.
     */
    public void onRegister() {
        try {
            LogTools.e("gdt_action_plugin", "gdt register");
            Class<?> cls = Class.forName("com.wx.gdt.WXGdtSdk");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {};
            Object[] params = {};
            ReflectInvoker.invoke("com.wx.gdt.WXGdtSdk", obj, "onRegister", paramTypes, params);
        } catch (Exception e) {
            LogTools.e("gdt_action_plugin", "gdt plugin not found ignore error");
            LogTools.e("gdt_action_plugin", "error: " + e.getMessage());
        }
    }

    /**
     * The order id is passed as given; a missing SDK or a thrown error only produces two log
     * lines.
     */
    public void onPurchase(String orderId) {
        try {
            LogTools.e("gdt_action_plugin", "gdt puchase");
            Class<?> cls = Class.forName("com.wx.gdt.WXGdtSdk");
            Object obj = cls.newInstance();
            Class<?>[] paramTypes = {String.class};
            ReflectInvoker.invoke("com.wx.gdt.WXGdtSdk", obj, "onPurchase", paramTypes, orderId);
        } catch (Exception e) {
            LogTools.e("gdt_action_plugin", "gdt plugin not found ignore error");
            LogTools.e("gdt_action_plugin", "error: " + e.getMessage());
        }
    }
}
