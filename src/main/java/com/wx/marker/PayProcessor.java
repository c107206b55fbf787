package com.wx.marker;

import android.app.Activity;

import com.wx.platform.control.WXControlCenter;
import com.wx.platform.model.PMDetail;
import com.wx.sdk.WXSDK;
import com.wx.sdk.callback.PPayListener;
import com.wx.sdk.model.PayInfo;

import java.util.List;

/**
 * Runs the SDK's own payment for an order whose payment methods are not channel pay alone. The SDK
 * takes its pay order and methods from the server and shows its pay dialog; the result goes back
 * to WXControlCenter like every other pay result.
 */
public class PayProcessor {

    private static PayProcessor instance;

    private PayProcessor() {
    }

    public static synchronized PayProcessor getInstance() {
        if (instance == null) {
            instance = new PayProcessor();
        }
        return instance;
    }

    /**
     * price is in the smallest unit ("600"); the SDK takes yuan ("6.00").
     */
    public void startPay(Activity activity, List<PMDetail> payTypes, String orderId, String productName, String price, Marker marker) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOrder(orderId);
        // For example, "650" becomes 6.5 and then "6.50". An empty or non-numeric price throws
        // NumberFormatException before the listener or the SDK is touched.
        payInfo.setMoney(String.format("%.2f", Long.parseLong(price) / 100.0));
        payInfo.setProductName(productName);
        // Each pay replaces the SDK's listener. Every listener forwards to WXControlCenter, so a
        // late result from an earlier order is still delivered.
        WXSDK.getInstance().setPayListener(new PPayListener() {
            @Override
            public void onPaySuccess(String message, String orderId) {
                // The orderId the SDK reports is passed on, not the argument.
                WXControlCenter.getInstance().onPaySuccess(orderId);
            }

            @Override
            public void onPayFailure(String message, String orderId) {
                WXControlCenter.getInstance().onPayFailure(message, orderId);
            }
        });
        WXSDK.getInstance().pay(payInfo);
    }
}
