/*
 * Posts Firebase Analytics events for app start, login, sign-up, level-up and purchases. Each
 * method first returns with an error log when the activity is null, turns null or empty strings
 * into "" before putting them in a Bundle, and then writes a log line after posting. dailyRecharge
 * sends a standard purchase event and a recharge event on every call, plus a daily recharge event
 * at most once per role per calendar day, remembered in SpTools. FBEventsHelpers calls most of
 * these before sending its own Facebook events.
 */
package com.wx.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wx.common.tools.LogTools;
import com.wx.common.tools.SpTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FAEventsHelpers {
    private static final String TAG = "FAEventsHelpers";

    public static void active(Activity activity) {
        if (activity == null) {
            LogTools.e(TAG, "error post active: activity is null ");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("wxf_active_param", "StartApp");
        // The activity serves only as the Context for getting the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(activity).logEvent("wxf_active", bundle);
        // Logged at error level on every call, whatever the outcome; it only records that an event
        // was posted.
        LogTools.e(TAG, "ignore error: post log-active ");
    }

    public static void login(Activity activity, String accountId, String roleId, String roleName) {
        if (activity == null) {
            LogTools.e(TAG, "error post login: activity is null ");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("method", "app");
        // TextUtils.isEmpty is true for both null and "", so a null id reaches Firebase as ""
        // rather than null.
        bundle.putString("wxf_account_id", TextUtils.isEmpty(accountId) ? "" : accountId);
        bundle.putString("wxf_role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        bundle.putString("wxf_role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        FirebaseAnalytics.getInstance(activity).logEvent("login", bundle);
        LogTools.e(TAG, "ignore error: post log-login ");
    }

    public static void register(Activity activity, String accountId, String roleId, String roleName) {
        if (activity == null) {
            LogTools.e(TAG, "error post register: activity is null ");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("method", "app");
        bundle.putString("wxf_account_id", TextUtils.isEmpty(accountId) ? "" : accountId);
        bundle.putString("wxf_role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        bundle.putString("wxf_role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        FirebaseAnalytics.getInstance(activity).logEvent("sign_up", bundle);
        LogTools.e(TAG, "ignore error: post log-register ");
    }

    public static void upgrade(Activity activity, String level, String accountId, String roleId, String roleName) {
        if (activity == null) {
            LogTools.e(TAG, "error post upgrade: activity is null ");
            return;
        }

        Bundle bundle = new Bundle();
        // The role name is sent twice, as "character" and as "wxf_role_name".
        bundle.putString("level", TextUtils.isEmpty(level) ? "" : level);
        bundle.putString("character", TextUtils.isEmpty(roleName) ? "" : roleName);
        bundle.putString("wxf_account_id", TextUtils.isEmpty(accountId) ? "" : accountId);
        bundle.putString("wxf_role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        bundle.putString("wxf_role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        FirebaseAnalytics.getInstance(activity).logEvent("level_up", bundle);
        LogTools.e(TAG, "ignore error: post log-upgrade ");
    }

    public static void dailyRecharge(Activity activity, String price, String orderId, String roleId, String roleName, Purchase purchase) {
        if (activity == null) {
            LogTools.e(TAG, "error post dailyRecharge: activity is null ");
            return;
        }
        // A null purchase returns before any event, so neither the purchase, recharge nor daily
        // recharge event is sent.
        if(purchase==null){
            LogTools.e(TAG, "error post dailyRecharge: activity is null ");
            return;
        }
        String item=null;
        // The item id is taken only when the purchase has exactly one SKU; with zero or several
        // SKUs item stays null and becomes "" below.
        ArrayList<String> list=purchase.getSkus();
        if(list!=null && list.size()==1){
            item=list.get(0);
        }

        if(item==null){
            item="";
        }

        Bundle purchaseBundle = new Bundle();
        // Currency is fixed as USD whatever the price string holds.
        purchaseBundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        purchaseBundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchase.getOrderId());
        // Price is read as whole cents and must parse as an int: "99" gives 99 * 1.0 / 100 = 0.99,
        // and multiplying by 1.0 avoids integer division. An empty or null price leaves 0.0.
        double value = 0.0;
        if (!TextUtils.isEmpty(price)) {
            // 例如支付0.99
            value = Integer.parseInt(price) *1.0/100;
        }
        purchaseBundle.putDouble(FirebaseAnalytics.Param.VALUE, value);

        // 构造商品 Bundle
        Bundle itemBundle = new Bundle();
        itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, item);
        itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item);

        ArrayList<Bundle> items = new ArrayList<Bundle>();
        items.add(itemBundle);
        // The purchase carries a list holding one item bundle.
        purchaseBundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items);

        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.PURCHASE, purchaseBundle);
        LogTools.e(TAG, "ignore error: post log-purchase ");

        // This recharge event goes out on every call, before the once-per-day check below.
        Bundle bundle1 = new Bundle();
        bundle1.putString("price", TextUtils.isEmpty(price) ? "" : price);
        bundle1.putString("orderId", TextUtils.isEmpty(orderId) ? "" : orderId);
        bundle1.putString("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        bundle1.putString("role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        FirebaseAnalytics.getInstance(activity).logEvent("wxf_recharge", bundle1);
        LogTools.e(TAG, "ignore error: post log-Recharge ");


        // With an empty roleId there is no date check, so the daily recharge event is sent on
        // every call.
        if (!TextUtils.isEmpty(roleId)) {
            String lastDate = SpTools.getInstance().getString("fa_" + roleId);
            // The date is formatted in the device's default time zone, so the day boundary follows
            // local midnight.
            String dateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            LogTools.e(TAG, "error post dailyRecharge: sp : dateTime ===>  " + lastDate + ":" + dateTime);
            // A recharge already recorded today for this role stops here, skipping only the daily
            // event.
            if (dateTime.equals(lastDate)) {
                return;
            }
            // The key is prefixed "fa_" so this record stays apart from FBEventsHelpers, which
            // keys on the bare roleId. The date is stored before the event is posted.
            SpTools.getInstance().putString("fa_" + roleId, dateTime);
        }

        Bundle bundle = new Bundle();
        bundle.putString("price", TextUtils.isEmpty(price) ? "" : price);
        bundle.putString("orderId", TextUtils.isEmpty(orderId) ? "" : orderId);
        bundle.putString("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
        bundle.putString("role_name", TextUtils.isEmpty(roleName) ? "" : roleName);
        FirebaseAnalytics.getInstance(activity).logEvent("wxf_daily_recharge", bundle);
        LogTools.e(TAG, "ignore error: post log-dailyRecharge ");

    }
}
