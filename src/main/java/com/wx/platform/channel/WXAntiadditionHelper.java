/*
 * Runs the channel anti-addiction flow as a process-wide singleton. init and login fetch a server
 * switch that sets isChecked. getChannelIdQuery fetches the remaining play time. When play is
 * allowed it calls the listener and starts a countdown; otherwise it shows a blocking dialog whose
 * OK button closes the activity. Network problems show a dialog whose OK button re-sends the same
 * query. The query result, the activity and the timer are shared between getChannelIdQuery,
 * startTimer and onFinish.
 */
package com.wx.platform.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wx.platform.callback.ChannelIdQueryListener;
import com.wx.sdk.timer.CountTimer;
import com.wx.sdk.timer.PlayTimeTickListener;
import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.model.ChannelIdQuery;
import com.wx.sdk.model.ChannelSwitchIdCardBean;
import com.wx.sdk.model.HttpStatus;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PAlertManager;
import okhttp3.Request;

public class WXAntiadditionHelper implements PlayTimeTickListener {
    private static final String TAG = "WXAntiadditionHelper";
    public static final String MSG_NOT_ADULT = "由于您未满18周岁,无法进入游戏,请点击确认退出游戏";
    public static final String MSG_AUTH_FAIL = "由于您实名信息异常,请点击确认退出游戏";
    public static final String MSG_NET_ERROR = "网络连接失败,请检查网络";
    private Activity mActivity;
    /**
     * Set from the server switch only after a non-null response, and stays false until then.
     */
    private boolean isChecked = false;
    /**
     * True only once a non-null switch response has arrived. While it is false, login asks the
     * server again.
     */
    private boolean isInit = false;
    private static WXAntiadditionHelper sInstance;
    private CountTimer timer;
    private ChannelIdQuery mChannelIdQuery;

    private WXAntiadditionHelper() {

    }

    /**
     * Double-checked creation, so concurrent first calls build only one instance.
     */
    public static WXAntiadditionHelper getInstance() {
        if (sInstance == null) {
            synchronized (WXAntiadditionHelper.class) {
                if (sInstance == null) {
                    sInstance = new WXAntiadditionHelper();
                }
            }
        }
        return sInstance;
    }

    public void init(Activity activity) {
        LogUtils.e(TAG, "init...");
        getChannelSwitchIdCard();
    }

    /**
     * 获取用户是否需要在本游戏进行实名
     */
    private void getChannelSwitchIdCard() {
        // On error or failure isInit stays false, so the next login retries. A null success body
        // leaves both flags unchanged.
        ApiRequests.channelIdcard(new PCallBack<ChannelSwitchIdCardBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.d(TAG, "onError...");
                isInit = false;
            }

            @Override
            public void onFailure(HttpStatus status) {
                LogUtils.d(TAG, "onFailure...");
                isInit = false;
            }

            @Override
            public void onSuccess(ChannelSwitchIdCardBean data) {
                applySwitch(data);
            }

            @Override
            public void onRequestBefore() {
            }

            void applySwitch(ChannelSwitchIdCardBean data) {
                if (data != null) {
                    isInit = true;
                    isChecked = data.isS();
                }
            }
        });
    }


    /**
     * Once the switch has loaded, later logins send no request.
     */
    public void login(Activity activity) {
        if (!isInit) {
            LogUtils.e(TAG, "login...");
            getChannelSwitchIdCard();
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * 显示弹框
     *
     * @param activity
     * @param msg
     */
    public void showMessageUi(Activity activity, String msg) {
        // The dialog is posted to the main looper, so this can be called from network callbacks.
        // Its OK button finishes the activity. A null activity kills the process at once, with no
        // dialog.
        if (activity != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PAlertManager.showMessageOK(activity, msg, new PAlertManager.onClickListener() {
                        @Override
                        public void onClick() {

                            if (activity != null) {
                                activity.finish();
                            } else {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                        }
                    });
                }
            });

        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 显示弹框
     *
     * @param activity
     * @param msg
     * @param listener
     */
    public void showMessageUi(final Activity activity, final String msg, final PAlertManager.onClickListener listener) {
        // Nothing is shown when either the activity or the listener is null.
        if (activity != null && listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PAlertManager.showMessageOK(activity, msg, listener);
                }
            });
        }
    }


    public void startTimer() {
        Log.i("wx_WXAntiadditionHelper", "开启防沉迷倒计时");
        // Without a successful query there is no remaining time, so no countdown starts.
        if (mChannelIdQuery == null) {
            return;
        }
        Log.i("wx_WXAntiadditionHelper", "剩余游玩时间: " + mChannelIdQuery.getLtime());
        // The remaining time is in seconds and the timer counts in milliseconds with a one-second
        // tick, e.g. an ltime of 90 gives 90000 ms. A countdown still running from an earlier
        // query is stopped first, so only the latest remaining time counts.
        if (timer != null) {
            timer.cancelTimer();
        }
        timer = new CountTimer(mChannelIdQuery.getLtime() * 1000, 1000L);
        // The helper is its own tick listener, so the end of the countdown arrives in onFinish.
        timer.setListener(this);
        timer.start();
    }

    /**
     * 获取用户在本游戏的投入时间
     *
     * @param activity
     * @param listener
     */
    public void getChannelIdQuery(final Activity activity, final ChannelIdQueryListener listener) {
        // Kept so that onFinish can show its dialog on the activity of the latest query.
        mActivity = activity;
        ApiRequests.infantInfo(new PCallBack<ChannelIdQuery>() {
            @Override
            public void onError(Request request, Exception e) {

                // The OK button re-sends the query with the same activity and listener. This can
                // repeat until a request succeeds.
                showMessageUi(activity, MSG_NET_ERROR, new PAlertManager.onClickListener() {
                    @Override
                    public void onClick() {
                        getChannelIdQuery(activity, listener);
                    }
                });
            }

            @Override
            public void onFailure(HttpStatus status) {

                showMessageUi(activity, MSG_NET_ERROR, new PAlertManager.onClickListener() {
                    @Override
                    public void onClick() {
                        getChannelIdQuery(activity, listener);
                    }
                });
            }

            @Override
            public void onSuccess(ChannelIdQuery data) {

                applyQuery(data);
            }

            void applyQuery(ChannelIdQuery data) {
                if (data != null) {
                    mChannelIdQuery = data;
                    // Both the status flag and a positive remaining time are needed. For example,
                    // status true with an ltime of 0 blocks the player.
                    if (mChannelIdQuery.isStatus() && mChannelIdQuery.getLtime() > 0) {
                        if (listener != null) {
                            listener.onCanLoginCallback();
                        }
                        // The timer starts after the login callback; a repeated successful query
                        // replaces the one already running.
                        startTimer();
                    } else { //该游戏用户游玩超时 拦截用户在本游戏的游玩行为
                        // The server message is shown, and its OK button closes the activity.
                        showMessageUi(activity, data.getMsg());
                    }
                } else {
                    // A null success body is handled like a network error, with a retry.
                    showMessageUi(activity, MSG_NET_ERROR, new PAlertManager.onClickListener() {
                        @Override
                        public void onClick() {
                            getChannelIdQuery(activity, listener);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onTick(int millisUntilFinished) {
    }

    /**
     * The countdown reached zero without being cancelled by a newer startTimer.
     */
    @Override
    public void onFinish() {
        if (timer != null) {
            // The timer is cleared so that a later startTimer creates a fresh one.
            timer.cancelTimer();
            timer = null;
        }
        if (mChannelIdQuery != null) {
            // Shows the message from the last query on the stored activity, and OK closes that
            // activity.
            showMessageUi(mActivity, mChannelIdQuery.getMsg());
        }
    }
}
