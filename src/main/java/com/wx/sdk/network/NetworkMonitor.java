/*
 * A lazily created singleton that keeps at most one connectivity receiver. register() drops any
 * earlier receiver, records the current state and subscribes to CONNECTIVITY_ACTION. Each
 * broadcast re-reads the network state and calls back only when it differs from the last recorded
 * state.
 */
package com.wx.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.wx.sdk.utils.DeviceUtils;

/**
 * Watches connectivity while an update downloads. The callback hears only changes after
 * register(): onDisconnected when the network goes, onConnected when it comes back. It runs on
 * the main thread.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;
    private BroadcastReceiver receiver;
    private boolean connected;

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * Replaces an earlier registration.
     */
    public void register(Context context, final NetworkCallback callback) {
        // Drops any earlier receiver first, so only one is registered and the old callback stops
        // hearing events.
        unregister(context);
        // Baseline state: a broadcast that reports this same state returns early, so the callback
        // hears only changes that happen after register().
        connected = DeviceUtils.isNetworkConnected(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean now = DeviceUtils.isNetworkConnected(context);
                // Several broadcasts can report the same state; this comparison lets only a real
                // change through.
                if (now == connected) {
                    return;
                }
                // Updated before calling back, so the next broadcast is compared with the new
                // state.
                connected = now;
                if (now) {
                    callback.onConnected();
                } else {
                    callback.onDisconnected();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so that a second unregister() does nothing instead of unregistering again.
            receiver = null;
        }
    }

    public interface NetworkCallback {
        void onConnected();

        void onDisconnected();
    }
}
