/*
 * Sends app launch, registration, role, upgrade and payment events to an optional WXUc component
 * found by class name, so the host runs whether or not that component is bundled. init hands it
 * the Application with a product code and a channel code. The event methods pass no arguments,
 * except payEvent, which passes an id. No method checks whether init succeeded: each one builds a
 * new instance, calls ReflectInvoker.invoke with the class name, instance, method name, parameter
 * types and arguments, and logs and swallows any Exception.
 */
package com.wx.platform.plugin;

import android.app.Application;

import com.wx.common.tools.LogTools;
import com.wx.platform.utils.ReflectInvoker;

public class UcPlugin {
	private static UcPlugin instance;

	private static boolean initialized;

	private UcPlugin() {
	}

	/**
	 * Lazy creation: the second null check inside the class lock stops two threads that both saw
	 * null from each building an object.
	 */
	public static UcPlugin getInstance() {
		if (instance == null) {
			synchronized (UcPlugin.class) {
				if (instance == null) {
					instance = new UcPlugin();
				}
			}
		}
		return instance;
	}

	/**
	 * Requires the Application object itself; the parameter type declared for the reflective call
	 * is Application.class.
	 */
	public void init(Application application, String productCode, String channelCode) {
		String ACTION = "uc_action_plugin";
		LogTools.e(ACTION, "uc initApplication");

		try {
			String CLASS_NAME = "com.wx.uc.WXUc";
			// A new instance per call, with no reference kept by this class, so whatever
			// initApplication sets on this object is not reused by later calls.
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "initApplication";
			Class[] clsParams = new Class[] { Application.class, String.class, String.class };
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, application, productCode, channelCode);
		} catch (Exception e) {
			initialized = false;
			LogTools.e(ACTION, "uc plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
		}
	}

	public void launch() {
		String ACTION = "uc_action_plugin";

		try {
			LogTools.e(ACTION, "uc onLaunchApp");
			String CLASS_NAME = "com.wx.uc.WXUc";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "onLaunchApp";
			Class[] clsParams = new Class[] {};
			Object[] objects = new Object[] {};
			// Empty arrays describe a call with no arguments. upgradeEvent, roleEvent and
			// registerEvent use the same shape.
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, objects);
		} catch (Exception e) {
			LogTools.e(ACTION, "uc plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
		}
	}

	public void upgradeEvent() {
		String ACTION = "uc_action_plugin";

		try {
			LogTools.e(ACTION, "uc onUpgradeEvent");
			String CLASS_NAME = "com.wx.uc.WXUc";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "onUpgradeEvent";
			Class[] clsParams = new Class[] {};
			Object[] objects = new Object[] {};
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, objects);
		} catch (Exception e) {
			LogTools.e(ACTION, "uc plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
		}
	}

	public void roleEvent() {
		String ACTION = "uc_action_plugin";

		try {
			LogTools.e(ACTION, "uc onRoleEVent");
			String CLASS_NAME = "com.wx.uc.WXUc";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			// Java method names are case-sensitive, so this string must keep its exact
			// capitalization.
			String methodName = "onRoleEVent";
			Class[] clsParams = new Class[] {};
			Object[] objects = new Object[] {};
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, objects);
		} catch (Exception e) {
			LogTools.e(ACTION, "uc plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
		}
	}

	public void registerEvent() {
		String ACTION = "uc_action_plugin";

		try {
			LogTools.e(ACTION, "uc onRegisterEvent");
			String CLASS_NAME = "com.wx.uc.WXUc";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "onRegisterEvent";
			Class[] clsParams = new Class[] {};
			Object[] objects = new Object[] {};
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, objects);
		} catch (Exception e) {
			LogTools.e(ACTION, "uc plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
		}
	}

	public void payEvent(String id) {
		String ACTION = "uc_action_plugin";
		
		try {
			LogTools.e(ACTION, "uc onPayEvent");
			String CLASS_NAME = "com.wx.uc.WXUc";
			Object clsObject = Class.forName(CLASS_NAME).newInstance();
			String methodName = "onPayEvent";
			Class[] clsParams = new Class[] { String.class };
			// id is forwarded unchanged, with no null or empty check.
			ReflectInvoker.invoke(CLASS_NAME, clsObject, methodName, clsParams, id);
		} catch (Exception e) {
			LogTools.e(ACTION, "uc plugin not found ignore error");
			LogTools.e(ACTION, "error: " + e.getMessage());
		}
	}
}
