/*
 * Sends the same player events to Facebook App Events, each method first passing its arguments to
 * the matching FAEventsHelpers method. Null activities are logged and skipped, and empty strings
 * become "". register and upgrade post a standard Facebook event followed by a custom one.
 * dailyRecharge is Facebook-only: it sends a recharge event on every call and a daily recharge
 * event at most once per role per day, tracked in SpTools under the role id.
 */
package com.wx.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.wx.common.tools.LogTools;
import com.wx.common.tools.SpTools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FBEventsHelpers {

    /**
     * Log tag for every message this class writes.
     */
    private static final String TAG = "FBEventsHelpers";

    public static void active(Activity activity) {
        // The Firebase call comes before the null check and does its own, so a null activity
        // produces two error logs and no events.
        FAEventsHelpers.active(activity);
        if (activity == null) {
            LogTools.e(TAG, "error post active: activity is null ");
            return;
        }
        // A new AppEventsLogger is created for each event; no logger is kept between calls.
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        Bundle bundle = new Bundle();
        bundle.putString("wx_active_param", "StartApp");
        logger.logEvent("wx_active", bundle);
        LogTools.e(TAG, "ignore error: post log-active ");
    }

    public static void login(Activity activity, String accountId, String roleId, String roleName) {
        FAEventsHelpers.login(activity, accountId, roleId, roleName);
        if (activity == null) {
            LogTools.e(TAG, "error post login: activity is null ");
            return;
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        Bundle bundle = new Bundle();
        bundle.putString("account_id", TextUtils.isEmpty(accountId) ? "" : accountId);
        bundle.putString("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        bundle.putString("role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        logger.logEvent("wx_login", bundle);
        LogTools.e(TAG, "ignore error: post log-login ");
    }

    public static void register(Activity activity, String accountId, String roleId, String roleName) {
        FAEventsHelpers.register(activity, accountId, roleId, roleName);
        if (activity == null) {
            LogTools.e(TAG, "error post register: activity is null ");
            return;
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        Bundle bundle = new Bundle();
        // The registration method is always "createRole", whatever account is passed in.
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "createRole");
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);

        AppEventsLogger logger2 = AppEventsLogger.newLogger(activity);
        Bundle bundle2 = new Bundle();
        bundle2.putString("account_id", TextUtils.isEmpty(accountId) ? "" : accountId);
        bundle2.putString("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        bundle2.putString("role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        logger2.logEvent("wx_register", bundle2);
        LogTools.e(TAG, "ignore error: post log-register ");
    }

    public static void upgrade(Activity activity, String level, String accountId, String roleId, String roleName) {
        FAEventsHelpers.upgrade(activity, level, accountId, roleId, roleName);
        if (activity == null) {
            LogTools.e(TAG, "error post upgrade: activity is null ");
            return;
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        Bundle bundle = new Bundle();
        // The standard achieved-level event carries only the level; the custom event below adds
        // the account and role.
        bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, TextUtils.isEmpty(level) ? "" : level);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);

        AppEventsLogger logger2 = AppEventsLogger.newLogger(activity);
        Bundle bundle2 = new Bundle();
        bundle2.putString("level", TextUtils.isEmpty(level) ? "" : level);
        bundle2.putString("account_id", TextUtils.isEmpty(accountId) ? "" : accountId);
        bundle2.putString("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        bundle2.putString("role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        logger2.logEvent("wx_upgrade", bundle2);
        LogTools.e(TAG, "ignore error: post log-upgrade ");
    }

    /**
     * Unlike the other methods, this one does not call FAEventsHelpers, whose dailyRecharge also
     * needs a Purchase.
     */
    public static void dailyRecharge(Activity activity, String price, String orderId, String roleId, String roleName) {
        if (activity == null) {
            LogTools.e(TAG, "error post dailyRecharge: activity is null ");
            return;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        Bundle bundle = new Bundle();
        bundle.putString("price", TextUtils.isEmpty(price) ? "" : price);
        bundle.putString("orderId", TextUtils.isEmpty(orderId) ? "" : orderId);
        bundle.putString("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        bundle.putString("role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        logger.logEvent("wx_recharge", bundle);
        LogTools.e(TAG, "ignore error: post log-Recharge ");


        // Example: the first call on a day for role "r1" finds no matching date, stores today and
        // posts wx_daily_recharge; a second call that day matches and returns after wx_recharge
        // alone. With an empty roleId the check is skipped and both events are always sent.
        if (!TextUtils.isEmpty(roleId)) {
            // The bare roleId is the key here, so this daily record is separate from the
            // "fa_"-prefixed one in FAEventsHelpers.
            String lastDate = SpTools.getInstance().getString(roleId);
            String dateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            LogTools.e(TAG, "error post dailyRecharge: sp : dateTime ===>  " + lastDate + ":" + dateTime);
            if (dateTime.equals(lastDate)) {
                return;
            }
            SpTools.getInstance().putString(roleId, dateTime);
        }


        AppEventsLogger logger2 = AppEventsLogger.newLogger(activity);
        Bundle bundle2 = new Bundle();
        bundle2.putString("price", TextUtils.isEmpty(price) ? "" : price);
        bundle2.putString("orderId", TextUtils.isEmpty(orderId) ? "" : orderId);
        bundle2.putString("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        bundle2.putString("role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        logger2.logEvent("wx_daily_recharge", bundle2);
        LogTools.e(TAG, "ignore error: post log-dailyRecharge ");
    }


}
