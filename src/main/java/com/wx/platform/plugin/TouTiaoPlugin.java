/*
 * Wraps an optional WXTouTiao component, reached by class name through reflection. It handles app
 * start, activity resume and pause, registration and purchase events, and two lookups that return
 * strings. initApplication adds the channel aid from ChannelUtils to the app id and name before
 * forwarding them. Every method builds a new instance, passes the class name, instance, method
 * name, parameter types and arguments to ReflectInvoker.invoke, and logs and swallows any
 * Exception. The lookups fall back to a default string: getChannelAid returns "" and getSsId
 * returns "0". getSsId also tries the call only when ControlManager reports toutiaoEnabled.
 */
package com.wx.platform.plugin;

import android.app.Activity;
import android.content.Context;

import com.wx.common.tools.ChannelUtils;
import com.wx.common.tools.LogTools;
import com.wx.platform.control.ControlManager;
import com.wx.platform.utils.ReflectInvoker;

public class TouTiaoPlugin {
	private static TouTiaoPlugin instance;

	/**
	 * Set true before the reflective attempt and back to false in the catch, so it stays true only
	 * if initApplication returned without throwing.
	 */
	private static boolean initialized;

	private TouTiaoPlugin() {
	}

	public static TouTiaoPlugin getInstance() {
        if (instance == null) {
            synchronized (TouTiaoPlugin.class) {
                if (instance == null) {
                    instance = new TouTiaoPlugin();
                }
            }
        }
        return instance;
    }

    public void initApplication(Context context, String appId, String appName) {
    	String ACTION = "toutiao_action_plugin";
        LogTools.e(ACTION, "toutiao initApplication");
        initialized = true;
        
		try {
			// Read inside the try, so an exception from ChannelUtils is also caught and clears the
			// flag.
			String channelAid = ChannelUtils.getChannelAid(context);
			String CLASS_NAME = "com.wx.tt.WXTouTiao";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "initApplication";
			Class[] clsParams = new Class[] { Context.class, String.class, String.class, String.class };
			// Four arguments matching the four declared types, in order: context, appId, appName,
			// then the channel aid.
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, context, appId, appName, channelAid);
		} catch (Exception e) {
			initialized = false;
			LogTools.e(ACTION, "toutiao plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
		}
    }
    
    public String getChannelAid(Context context) {
    	String ACTION = "toutiao_action_plugin";
        LogTools.e(ACTION, "toutiao getChannelAid...");
        // Returned unchanged when the call throws, so callers get "" rather than null.
        String value = "";
        
        try {
			String CLASS_NAME = "com.wx.tt.WXTouTiao";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "getChannelAid";
			Class[] clsParams = new Class[] { Context.class };
			// String.valueOf turns a null result into the text "null", and turns any other result
			// into its toString text.
			value = String.valueOf(ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, context));
		} catch (Exception e) {
			LogTools.e(ACTION, "toutiao plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
		}
        
        return value;
    }

    public void onResume(Activity activity) {
    	String ACTION = "toutiao_action_plugin";
        LogTools.e(ACTION, "toutiao resume");
        
        try {
			String CLASS_NAME = "com.wx.tt.WXTouTiao";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "onResume";
			Class[] clsParams = new Class[] { Activity.class };
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, activity);
		} catch (Exception e) {
			LogTools.e(ACTION, "toutiao plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
		}
    }

    public void onPause(Activity activity) {
        String ACTION = "toutiao_action_plugin";
        try {
            LogTools.e(ACTION, "toutiao pause");
			String CLASS_NAME = "com.wx.tt.WXTouTiao";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "onPause";
			Class[] clsParams = new Class[] { Activity.class };
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, activity);
        } catch (Exception e) {
        	LogTools.e(ACTION, "toutiao plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }

    public void setRegister() {
        String ACTION = "toutiao_action_plugin";
        try {
            LogTools.e(ACTION, "toutiao register");
			String CLASS_NAME = "com.wx.tt.WXTouTiao";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "setRegister";
			Class[] clsParams = new Class[] {};
			Object[] objects = new Object[] {};
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, objects);
        } catch (Exception e) {
        	LogTools.e(ACTION, "toutiao plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }

    /**
     * orderId is forwarded as given, with no null or empty check.
     */
    public void setPurchase(String orderId) {
        String ACTION = "toutiao_action_plugin";
        try {
            LogTools.e(ACTION, "toutiao purchase");
			String CLASS_NAME = "com.wx.tt.WXTouTiao";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "setPurchase";
			Class[] clsParams = new Class[] { String.class };
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, orderId);
        } catch (Exception e) {
        	LogTools.e(ACTION, "toutiao plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
        }
    }
    
    public String getSsId() {
        String ACTION = "toutiao_action_plugin";
        // The default returned when toutiaoEnabled is false or the call throws.
        String value = "0";
        // Gated by ControlManager's flag, not by this class's initialized flag; the other methods
        // in this class run ungated.
        if (ControlManager.getInstance().toutiaoEnabled) {
            try {
                String CLASS_NAME = "com.wx.tt.WXTouTiao";
                Object clsObject = Class.forName(CLASS_NAME).newInstance();
                String methodName = "getSsId";
                Class[] clsParams = new Class[]{};
                Object[] objects = new Object[]{};
                // A null result becomes "null" through String.valueOf, not the "0" default.
                value = String.valueOf(ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, objects));
            } catch (Exception e) {
                LogTools.e(ACTION, "toutiao plugin not found ignore error");
                LogTools.e(ACTION, "error: " + e.getMessage());
            }
        }
        LogTools.e(ACTION, "toutiao ssid " + value);
        return value;
    }
}
