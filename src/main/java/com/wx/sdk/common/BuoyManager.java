/*
 * Lazily creates two floating Buoy views, one per image name, keeps them, and shows, hides or
 * releases both together.
 */
package com.wx.sdk.common;

import android.content.Context;

import com.wx.sdk.callback.FloastCallBack;
import com.wx.sdk.custom.Buoy;

public class BuoyManager {
    private static BuoyManager instance;
    private Buoy buoy = null;
    private Buoy cashBuoy = null;

    private BuoyManager() {
        //防止外界new出来
    }

    /**
     * Creates the single instance on the first call.
     */
    public static BuoyManager getInstance() {
        if (instance == null) {
            synchronized (BuoyManager.class) {
                if (instance == null) {
                    instance = new BuoyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built only once; later calls return the same buoy and ignore their context and callback.
     */
    public Buoy getBuoy(Context context, FloastCallBack floastCallBack) {
        if (buoy == null) {
            buoy = new Buoy(context);
            buoy.setImageName("p_buoy_btn").setCallback(floastCallBack).build();
        }
        return buoy;
    }

    public Buoy getCashBuoy(Context context, FloastCallBack floastCallBack) {
        if (cashBuoy == null) {
            cashBuoy = new Buoy(context);
            cashBuoy.setImageName("p_cash_btn").setCallback(floastCallBack).build();
        }
        return cashBuoy;
    }

    public void hideBuoys() {
        if (buoy != null) {
            buoy.hide();
        }
        if (cashBuoy != null) {
            cashBuoy.hide();
        }
    }

    public void showBuoys() {
        if (buoy != null) {
            buoy.show();
        }
        if (cashBuoy != null) {
            cashBuoy.show();
        }
    }

    /**
     * The references stay after release, so getBuoy and getCashBuoy keep returning these same
     * objects.
     */
    public void removeBuoys() {
        if (buoy != null) {
            buoy.release();
        }
        if (cashBuoy != null) {
            cashBuoy.release();
        }
    }
}
