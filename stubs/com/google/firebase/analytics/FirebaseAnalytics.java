package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (a hosted service): logs and records each event with its params, sends nothing.
 * LOGGED holds every event in order, for a test to read.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static final List<Pair<String, Bundle>> LOGGED = new ArrayList<>();

    private static FirebaseAnalytics sInstance;

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEMS = "items";
    }

    public static class Event {
        public static final String PURCHASE = "purchase";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Records any name; the real logEvent drops names that are too long or reserved.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
        LOGGED.add(Pair.create(name, params));
    }
}
