/*
 * Counts down a play-time allowance for the current user and shows a reminder dialog and then a
 * finish dialog as it runs out. The singleton receives tick and finish callbacks from its own
 * CountTimer. For users whose id card field is empty, it saves the seconds left under a key made
 * from the date and the user id, and also sends them to the server. start must run before pause,
 * resume or the callbacks do anything, because each of those needs a timer and a user. reset
 * clears the whole session, while releaseTimer only drops the timer.
 */
package com.wx.sdk.common;

import android.text.TextUtils;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback.PExitListener;
import com.wx.sdk.model.HttpStatus;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.timer.CountTimer;
import com.wx.sdk.timer.PlayTimeTickListener;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PAlertManager;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;

/**
 * @describe 未成年保护
 */
public class MinorGuard implements PlayTimeTickListener {
    private static MinorGuard instance;
    private CountTimer timer;
    private int remindSeconds = 0;
    private boolean reminderShown;//是否已弹出提示

    private UserInfo userInfo;
    private String finishMessage;
    private String tickMessage;

    private MinorGuard() {
    }

    /**
     * Lazily creates the one shared instance, checking again inside the class lock so two threads
     * cannot both build it.
     */
    public static MinorGuard getInstance() {
        if (instance == null) {
            synchronized (MinorGuard.class) {
                if (instance == null) {
                    instance = new MinorGuard();
                }
            }
        }
        return instance;
    }

    /**
     * 开启未成年保护计时
     *
     * @param totalSeconds  总时间
     * @param remindSeconds 提示时间
     * @param tickMessage   提示信息
     * @param finishMessage 结束信息
     */
    public void start(int totalSeconds, int remindSeconds, String tickMessage, String finishMessage) {
        // A zero allowance starts nothing. Any running timer is cancelled first so only one
        // countdown exists.
        if (totalSeconds == 0) return;
        if (timer != null) reset();
        userInfo = SdkManager.getUserInfo();
        reminderShown = false;
        this.tickMessage = tickMessage;
        this.finishMessage = finishMessage;
        // A zero remindSeconds keeps the current value and does not turn reminders off.
        if (remindSeconds != 0) this.remindSeconds = remindSeconds;
        if (timer == null && userInfo != null) {
            // The stored value is what remains for this user on this date, and 1000000 stands in
            // when nothing is saved. For example, a 3600 s allowance with 1200 saved runs for 1200
            // s.
            int leftTime = SPutils.getUtils(SdkManager.getActivity()).getInt("infant_time_" + PTools.getSimpleDateFormat() + userInfo.getUid(), 1000000);
            if (leftTime < totalSeconds) totalSeconds = leftTime;
            LogUtils.e("Point", "未成年保护,开启计时:" + totalSeconds);
            timer = new CountTimer(totalSeconds * 1000, 1000L);
            timer.setListener(this);
            timer.start();
        }
    }

    /**
     * 游戏切入后台时调用
     */
    public void pause() {
        if (timer != null) {
            if (userInfo != null) {
                // When background timing is on, the countdown keeps going while the game is
                // hidden. The remaining time is still reported.
                if (!SdkManager.getInstance().keepTimingInBackground) {
                    timer.pause();
                } else {
                    LogUtils.e("Point", "未成年保护,继续计时:" + timer.getSecondsRemaining());
                }
                reportRemaining();
            }
        }
    }

    private void reportRemaining() {
        // Reads the current user and timer, so callers must already have checked both for null.
        if (!TextUtils.isEmpty(userInfo.getIdcard())) return;//若已实名,不需要上报也不需要存储剩余时间
        SPutils.getUtils(SdkManager.getActivity()).putInt("infant_time_" + PTools.getSimpleDateFormat() + userInfo.getUid(), timer.getSecondsRemaining());
        LogUtils.e("Point", "未成年保护,计时上报:" + timer.getSecondsRemaining());
        // The response is not acted on. The local copy saved above is what start reads later.
        ApiRequests.getInfantTime(userInfo.getUid(), "" + timer.getSecondsRemaining(), new PCallBack<HttpStatus>() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onSuccess(HttpStatus data) {
                data.getResult();
            }
        });
    }

    public void resume() {
        if (timer != null) {
            if (userInfo != null) {
                timer.resume();
                LogUtils.e("Point", "未成年保护,恢复计时:" + timer.getSecondsRemaining());
                // The report happens here only in background-timing mode, because pause already
                // reported in the other mode.
                if (SdkManager.getInstance().keepTimingInBackground) reportRemaining();
            }
        }
    }

    public void reset() {
        if (timer != null) {
            timer.cancelTimer();
            reminderShown = false;
            remindSeconds = 0;
            tickMessage = "";
            finishMessage = "";
            userInfo = null;
            timer = null;
        }
    }

    @Override
    public void onFinish() {
        // pause runs first so the last remaining time is saved and reported before the timer is
        // released.
        pause();
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getIdcard())) {
                SdkManager.getInstance().certificationForTimer(userInfo.getUid(), "1", null);
            } else {
                // Users with no id card get the finish message, and confirming it calls the exit
                // listener if one is set.
                PAlertManager.showMessageOK(SdkManager.getActivity(), finishMessage, new PAlertManager.onClickListener() {
                    @Override
                    public void onClick() {
                        PExitListener exitListener = SdkManager.getInstance().getExitListener();
                        if (exitListener != null) {
                            exitListener.onExitSuccess("");
                        }
                    }
                });
            }
        }
        releaseTimer();
    }

    @Override
    public void onTick(int secondsUntilFinished) {
        if (reminderShown) return;
        // Shows the reminder once per session. With remindSeconds 300, the first tick at 300 s or
        // less shows it, and the flag then blocks the rest.
        if (remindSeconds != 0 && secondsUntilFinished <= remindSeconds) {
            PAlertManager.showMessageOK(SdkManager.getActivity(), tickMessage, null);
            reminderShown = true;
            reportRemaining();
        }
    }

    /**
     * Unlike reset, this keeps the messages, the reminder settings and userInfo.
     */
    private void releaseTimer() {
        if (timer != null) {
            timer.cancelTimer();
            timer = null;
        }
    }

}
