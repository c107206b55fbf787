package com.wx.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wx.sdk.common.SdkManager;
import com.wx.sdk.utils.DeviceUtils;
import com.wx.sdk.utils.PTools;

/**
 * 公告栏: notice banner across the top of the game window. It is hidden and shown again together
 * with the buoys, and gives the top band the buoys keep clear of.
 */
public class SdkConfig {
    /**
     * getInstance has no lock, and expire runs on the main thread through handler.
     */
    private static SdkConfig instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView noticeView;
    private boolean attached = false;
    /**
     * Posted only for timed notices. destroy removes it, so an old timer can't close a newer
     * notice.
     */
    private final Runnable expire = new Runnable() {
        @Override
        public void run() {
            destroy();
        }
    };

    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * Status bar height in px; a buoy is never dragged above it.
     */
    public int getMaskPx() {
        // Reads the system resources, so the value is the platform's own. It is 0 when the dimen
        // name is unknown.
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    /**
     * Shows the notice for the given seconds (0 or less keeps it until tapped). Tapping it opens
     * the url, when there is one, and closes the notice.
     */
    public void showNotice(Activity activity, String content, final String url, int seconds) {
        // Removes any previous notice and its timer first, so at most one notice is attached.
        destroy();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = PTools.getLayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        noticeView = new TextView(activity);
        int pad = DeviceUtils.dip2px(activity, 8);
        noticeView.setPadding(pad, pad, pad, pad);
        // Black at about 70% opacity, since alpha 0xB3 is 179 of 255.
        noticeView.setBackgroundColor(0xB3000000);
        noticeView.setTextColor(Color.WHITE);
        noticeView.setText(content);
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    SdkManager.getInstance().openUrl(url);
                }
                destroy();
            }
        });
        show();
        if (seconds > 0) {
            // Uses long math, so a large seconds value can't overflow int when converted to
            // milliseconds.
            handler.postDelayed(expire, seconds * 1000L);
        }
    }

    public void show() {
        // Does nothing after destroy or while already attached, so repeated show calls from the
        // buoys add the view only once.
        if (noticeView == null || attached) {
            return;
        }
        try {
            // attached is set only after addView succeeds. A failed add leaves it false, so a
            // later show tries again.
            windowManager.addView(noticeView, layoutParams);
            attached = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        if (!attached) {
            return;
        }
        try {
            windowManager.removeView(noticeView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when removeView threw, so the notice counts as detached either way.
        attached = false;
    }

    /**
     * Removes the notice; nothing is shown again until the next showNotice.
     */
    public void destroy() {
        handler.removeCallbacks(expire);
        hide();
        noticeView = null;
        windowManager = null;
        layoutParams = null;
    }
}
