/*
 * Bridges to an optional com.wx.miit.WXMiitmdid through reflection. Unlike the other plugins, it
 * keeps the instance built in initDeviceId and reuses it in getOaid. initDeviceId must therefore
 * run first, and until it succeeds getOaid returns the default.
 */
package com.wx.platform.plugin;

import android.content.Context;

import com.wx.common.tools.LogTools;
import com.wx.platform.utils.ReflectInvoker;

public class MiitActionPlugin {

    /**
     * Set only after setDeviceId returns without throwing. A failed init leaves it false even
     * though sdkInstance may already be assigned.
     */
    private static boolean initialized = false;
    private Object sdkInstance;
    private static MiitActionPlugin instance;

    private MiitActionPlugin() {

    }

    public static MiitActionPlugin getInstance() {
        if (instance == null) {
            synchronized (MiitActionPlugin.class) {
                if (instance == null) {
                    instance = new MiitActionPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * init miit mdid sdk
     */
    public void initDeviceId(Context context) {
        try {
            LogTools.e("miit_action_plugin", "miit_mdid setDeviceId");
            Class<?> cls = Class.forName("com.wx.miit.WXMiitmdid");
            sdkInstance = cls.newInstance();

            Class<?>[] paramTypes = {Context.class};
            ReflectInvoker.invoke("com.wx.miit.WXMiitmdid", sdkInstance, "setDeviceId", paramTypes, context);
            initialized = true;
        } catch (Exception e) {
            LogTools.e("miit_action_plugin", "miit_mdid plugin not found ignore error");
            LogTools.e("miit_action_plugin", "error: " + e.getMessage());
        }
    }

    /**
     * get miit mdid oaid
     *
     * @return oaid value or "0" if failed
     */
    public String getOaid() {
        String oaid = "0";
        if (initialized && sdkInstance != null) {
            try {
                // If the call returns null, String.valueOf yields the text null rather than the
                // default. An exception keeps the default.
                oaid = String.valueOf(ReflectInvoker.invoke("com.wx.miit.WXMiitmdid", sdkInstance, "getOAID", new Class[0]));
            } catch (Exception e) {
                LogTools.e("miit_action_plugin", "miit_mdid plugin not found ignore error");
                LogTools.e("miit_action_plugin", "error: " + e.getMessage());
            }
        }
        LogTools.e("miit_action_plugin", "miit_mdid_oaid:" + oaid);
        return oaid;
    }
}
