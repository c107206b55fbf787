package com.wx.sdk.utils;

import android.view.View;
import android.view.Window;

/**
 * Hides the system navigation bar of a window (sticky immersive mode: a swipe shows it for a
 * moment, then it hides again).
 */
public class NavigationBarUtil {

    public static void hideNavigationBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
