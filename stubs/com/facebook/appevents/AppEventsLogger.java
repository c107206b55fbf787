package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook app events (a hosted service): logs and records each event with its params, sends nothing.
 * LOGGED holds every event in order, for a test to read; activating the app counts as event "fb_mobile_activate_app".
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static final List<Pair<String, Bundle>> LOGGED = new ArrayList<>();

    public static void activateApp(Application application) {
        new AppEventsLogger().logEvent("fb_mobile_activate_app", null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle params) {
        Log.i(TAG, "logEvent " + eventName + " " + params);
        LOGGED.add(Pair.create(eventName, params));
    }
}
