package com.p8.dhxjhw;

import android.graphics.Color;

import com.wx.platform.WXSplashActivity;
import com.wx.platform.control.WXControlCenter;

/**
 * The app's launcher: the platform splash on black, which goes on to the game activity named in
 * the settings (GMAIN/TMAIN).
 */
public class SplashActivity extends WXSplashActivity {

    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public int getSplashTime() {
        // An absent or empty "time" gives 0. A non-numeric value throws NumberFormatException.
        return WXControlCenter.getInstance().getWxSetting().getInt("time");
    }
}
