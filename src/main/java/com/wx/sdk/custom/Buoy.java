/*
 * Shows a draggable floating button in its own window through WindowManager. build has to run
 * before show, because it creates the layout params, reads the saved position and starts the fade.
 * A drag moves the window, snaps it to the left or right screen edge and saves x and y in
 * preferences. A short touch calls the click callback instead. After each release, FadeTimer
 * slowly lowers the opacity until the next touch.
 */
package com.wx.sdk.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wx.sdk.callback.FloastCallBack;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;

/**
 * 悬浮球
 */
@SuppressLint("AppCompatCustomView")
public class Buoy extends ImageView {
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FadeTimer fadeTimer;
    private int screenWidth;
    /**
     * Where the finger touched inside the view, taken on ACTION_DOWN, so the window moves without
     * jumping under the finger.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    private int rawX;
    private int rawY;
    /**
     * The lowest y the window may be dragged to, which keeps it out of a strip at the top of the
     * screen.
     */
    private int maskPx = 10;
    private int alpha = 255;
    private boolean attached = false;
    private FloastCallBack callback;
    /**
     * The number of ACTION_MOVE events in the current gesture. It is used to tell a drag from a
     * tap.
     */
    private int moveCount = 0;

    public Buoy(Context context) {
        super(context);
        this.context = context;
    }

    public Buoy build() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = PTools.getLayoutParams();
        setBackgroundColor(Color.TRANSPARENT);
        //顶部遮罩
        setMaskPx(SdkConfig.getInstance().getMaskPx());
        //读取保存的位置
        layoutParams.x = Integer.parseInt(SPutils.getUtils(context).getString("x", "0"));
        layoutParams.y = Integer.parseInt(SPutils.getUtils(context).getString("y", "200"));
        //屏幕宽度
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        //获取可见区域
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // Runs about 3 s with a tick every 200 ms, and each tick lowers alpha by 10.
        fadeTimer = new FadeTimer(3000, 200);
        fadeTimer.start();
        return this;
    }

    public Buoy setImageName(String imageName) {
        setImageResource(PTools.getResId(context, "drawable", imageName));
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    /*
    event.getRawX() 是相对于整个屏幕的
    event.getX() 相对于自身view的
    */
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch makes the button fully opaque again and stops any fade in progress.
                alpha = 255;
                moveCount = 0;
                fadeTimer.cancel();
                setAlpha(alpha);
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveCount++;
                // Moves are skipped while y is above the mask, so the window stays where it was
                // clamped.
                if (layoutParams.y >= maskPx) updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                //开始淡出
                fadeTimer.start();
                // Snaps to the nearer edge by the view's left position. With width 1080, rawX 700
                // and offset 20, 680 > 540, so rawX becomes 1100 and x becomes 1080.
                if (rawX - touchOffsetX <= (float) screenWidth / 2) {
                    rawX = touchOffsetX;
                } else {
                    rawX = screenWidth + touchOffsetX;
                }
                // ----- 移动超过5次视为拖动,否则视为点击 -----
                if (moveCount > 5) {
                    updatePosition();
                    //保存位置
                    SPutils.getUtils(context).putString("x", layoutParams.x + "");
                    SPutils.getUtils(context).putString("y", layoutParams.y + "");
                    // Zeroing the offsets means a later ACTION_MOVE without an ACTION_DOWN places
                    // the window directly at the raw finger coordinates.
                    touchOffsetX = touchOffsetY = 0;
                } else {
                    notifyClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    //更新位置
    private void updatePosition() {
        // Clamps y to maskPx if it is already above it. Otherwise it follows the finger, but never
        // above maskPx.
        if (layoutParams.y < maskPx) {
            layoutParams.y = maskPx;
            layoutParams.x = rawX - touchOffsetX;
        } else {
            layoutParams.x = rawX - touchOffsetX;
            layoutParams.y = Math.max(maskPx, rawY - touchOffsetY);
        }
        if (windowManager != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    //点击
    public void notifyClick() {
        if (callback != null) {
            callback.onClick();
        }
    }

    //展示
    public void show() {
        // The attached flag prevents adding the view twice. After release, the null layoutParams
        // make this do nothing.
        if (layoutParams == null) return;
        if (windowManager == null) return;
        if (attached) return;
        try {
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        attached = true;
    }

    //隐藏
    public void hide() {
        if (windowManager == null) return;
        if (!attached) return;
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        attached = false;
    }

    public Buoy setCallback(FloastCallBack callback) {
        this.callback = callback;
        return this;
    }

    public void setMaskPx(int maskPx) {
        this.maskPx = maskPx;
    }

    /**
     * After this the Buoy cannot be shown again, since its window manager and params are gone.
     */
    public void release() {
        hide();
        if (fadeTimer != null) {
            fadeTimer.cancel();
        }
        fadeTimer = null;
        windowManager = null;
        layoutParams = null;
        context = null;
    }

    public class FadeTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {#start()}
         *                          until the countdown is done and {#onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {#onTick(long)} callbacks.
         */
        public FadeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // This changes the enclosing Buoy's alpha field, so a tap that resets it to 255 starts
            // the next fade from full opacity.
            alpha = alpha - 10;
            setAlpha(alpha);
        }

        @Override
        public void onFinish() {

        }
    }
}
