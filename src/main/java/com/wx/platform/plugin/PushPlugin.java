/*
 * Wraps an optional WXPush component, loaded by class name through reflection, so the host runs
 * with or without it. init creates a WXPush object and calls initApplication with the context and
 * channel id. Success sets the static enabled flag, and onCreate and addAlias act only while that
 * flag is true. Each call builds a fresh instance with Class.forName(...).newInstance() and hands
 * the class name, instance, method name, parameter types and arguments to ReflectInvoker.invoke.
 * Any Exception is logged and swallowed, so a missing component never reaches the caller.
 */
package com.wx.platform.plugin;

import android.content.Context;

import com.wx.common.tools.LogTools;
import com.wx.platform.utils.ReflectInvoker;

public class PushPlugin {
    private static PushPlugin instance;

    /**
     * Static and shared by every caller. It is false until init succeeds and goes back to false if
     * a later init fails, which silences onCreate and addAlias.
     */
    private static boolean enabled;

    public static PushPlugin getInstance() {
        // Lazy creation: the second null check inside the class lock stops two threads that both
        // saw null from each building an object.
        if (instance == null) {
            synchronized (PushPlugin.class) {
                if (instance == null) {
                    instance = new PushPlugin();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String channelId) {
        String ACTION = "push_action_plugin";
        try {
            LogTools.e(ACTION, "push onCreate");
            String CLASS_NAME = "com.wx.upush.WXPush";
            // A new object is made on every call, and this class keeps no reference to it, so
            // state set on it is not carried to the next wrapper call.
            Object clsObject = Class.forName(CLASS_NAME).newInstance();
            String methodName = "initApplication";
            Class[] clsParams = new Class[]{Context.class, String.class};
            ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, context, channelId);
            // Set only after invoke returns without throwing, so a missing class or a failing
            // initApplication leaves the flag false.
            enabled = true;
        } catch (Exception e) {
            LogTools.e(ACTION, "push plugin not found ignore error");
            LogTools.e(ACTION, "error: " + e.getMessage());
            enabled = false;
        }
    }

    public void onCreate(Context context) {
        String ACTION = "push_action_plugin";
        // When init was never called or failed, this returns at once with no log line.
        if (enabled) {
            try {
                LogTools.e(ACTION, "push onCreate");
                String CLASS_NAME = "com.wx.upush.WXPush";
                Object clsObject = Class.forName(CLASS_NAME).newInstance();
                String methodName = "onCreate";
                Class[] clsParams = new Class[]{Context.class};
                ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams,context);
            } catch (Exception e) {
                LogTools.e(ACTION, "push plugin not found ignore error");
                LogTools.e(ACTION, "error: " + e.getMessage());
            }
        }
    }

    public void addAlias(Context context, String aliasType, String alias) {
        String ACTION = "push_action_plugin";
        if (enabled) {
            try {
                LogTools.e(ACTION, "push addAlias");
                String CLASS_NAME = "com.wx.upush.WXPush";
                Object clsObject = Class.forName(CLASS_NAME).newInstance();
                String methodName = "addAlias";
                Class[] clsParams = new Class[]{Context.class, String.class, String.class};
                // Both alias strings are forwarded as given, with no null or empty check here.
                ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams,context, aliasType, alias);
            } catch (Exception e) {
                LogTools.e(ACTION, "push plugin not found ignore error");
                LogTools.e(ACTION, "error: " + e.getMessage());
            }
        }
    }
}
