/*
 * Bridges share requests to an optional WXShare component that is looked up by class name. init
 * calls its onCreate with the context, game id and secret, and records success in a static flag.
 * showShare forwards the six share values and the listener only when that flag is set. If the
 * component is absent, init failed, or the forwarded call throws, the listener still gets
 * onShareSuccess("default"). Callers waiting on the listener are therefore answered even when no
 * share takes place.
 */
package com.wx.platform.plugin;

import android.content.Context;

import com.wx.common.tools.LogTools;
import com.wx.platform.callback.WXShareListener;
import com.wx.platform.utils.ReflectInvoker;

/**
 * 通过反射调用分享插件
 */
public class SharePlugin {
    private static SharePlugin instance;
    /**
     * Static and false until init returns without an exception. A failed init clears it again.
     */
    private static boolean initialized;

    private SharePlugin() {
    }

    public static SharePlugin getInstance() {
        if (instance == null) {
            synchronized (SharePlugin.class) {
                if (instance == null) {
                    instance = new SharePlugin();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String gameId, String wxAppsecret) {
        String ACTION = "share_action_plugin";
        LogTools.e(ACTION, "分享 onCreate");
        try {
            String CLASS_NAME = "com.wx.share.WXShare";
            Object clsObject = Class.forName(CLASS_NAME).newInstance();
            String methodName = "onCreate";
            Class[] clsParams = new Class[]{Context.class, String.class, String.class};
            ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, context, gameId, wxAppsecret);
            initialized = true;
        } catch (Exception e) {
            initialized = false;
            LogTools.e(ACTION, "share plugin not found ignore error");
            LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }

    public void showShare(Context context, String wxType, String text, String imageurl, String title, String URl, WXShareListener mWxShareListener) {
        String ACTION = "share_action_plugin";
        LogTools.e(ACTION, "开始分享 showShare");
        if (initialized) {
            try {
                String CLASS_NAME = "com.wx.share.WXShare";
                Object clsObject = Class.forName(CLASS_NAME).newInstance();
                String methodName = "showShare";
                // Seven types, listed in the same order as the seven arguments passed next.
                Class[] clsParams = new Class[]{Context.class, String.class, String.class, String.class, String.class, String.class, WXShareListener.class};
                ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, context, wxType, text, imageurl, title, URl, mWxShareListener);
            } catch (Exception e) {
                LogTools.e(ACTION, "share plugin not found ignore error");
                LogTools.e(ACTION, "error: " + e.getMessage());
                // The listener may be null, and the fallback fires only when one was given.
                if (mWxShareListener != null) {
                    mWxShareListener.onShareSuccess("default");
                }
            }
        } else if (mWxShareListener != null) {
            mWxShareListener.onShareSuccess("default");
        }
    }
}
