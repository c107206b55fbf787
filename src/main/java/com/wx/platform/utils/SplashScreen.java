package com.wx.platform.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A full-screen splash laid over an activity for a while, like WXSplashActivity's view: the color
 * as background and the drawable wx_splash_img when it exists.
 */
public class SplashScreen {

    /**
     * Shows the splash for time milliseconds, then removes it and calls onFinish. With no
     * activity or a time of 0 or less nothing is shown and onFinish is called at once. color is a
     * Color.parseColor text such as "#FFFFFF"; empty leaves the background clear.
     */
    public static void show(Activity activity, int time, String color, final SplashCallback callback) {
        // callback must be non-null, because onFinish is called here even though nothing is shown.
        if (activity == null || time <= 0) {
            callback.onFinish();
            return;
        }
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView splashView = new ImageView(activity);
        if (!TextUtils.isEmpty(color)) {
            // Color.parseColor throws IllegalArgumentException on unknown text, and it does so
            // before the splash is added.
            splashView.setBackgroundColor(Color.parseColor(color));
        }
        // 0 means there is no drawable of that name, and the view then shows only the background.
        int imgId = activity.getResources().getIdentifier("wx_splash_img", "drawable", activity.getPackageName());
        if (imgId != 0) {
            splashView.setImageResource(imgId);
        }
        // Clickable so that touches don't reach the game underneath while it shows.
        splashView.setClickable(true);
        decorView.addView(splashView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs on the main thread. Nothing keeps a handle to cancel it, so onFinish still runs if
        // the activity finishes first.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(splashView);
                callback.onFinish();
            }
        }, time);
    }

    public interface SplashCallback {
        void onFinish();
    }
}
