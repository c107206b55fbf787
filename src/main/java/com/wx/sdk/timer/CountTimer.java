/*
 * Countdown on a java.util.Timer that posts each tick and the finish to a Handler, so listener
 * calls run on the thread that built the timer. pause cancels the Timer but keeps millisRemaining,
 * and resume starts a new task that rebases its clock on that remainder.
 */
package com.wx.sdk.timer;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class CountTimer {

    private Timer timer;
    private Handler handler;
    private long millisInFuture;
    private long interval;
    private long millisRemaining;
    /**
     * Starts as FINISH so the first start() proceeds.
     */
    private TimerState state = TimerState.FINISH;
    private PlayTimeTickListener listener;

    @Deprecated
    public CountTimer() {
        handler = new Handler();
    }

    /**
     * 创建倒计时对象
     *
     * @param millisInFuture 总时间 单位毫秒
     * @param interval       计时间隔 单位毫秒
     */
    public CountTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.millisRemaining = millisInFuture;
        this.interval = interval;
        // Handler() binds to the calling thread's Looper, so the timer must be constructed on a
        // thread that has one, such as the main thread.
        handler = new Handler();
    }

    /**
     * 停止定时器，回收资源
     */
    public synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    /**
     * 开始
     */
    public void start() {
        if (timer == null && state != TimerState.START) {
            timer = new Timer();
            // The first run fires at once, and later runs follow every interval milliseconds.
            timer.scheduleAtFixedRate(createTask(), 0, interval);
            state = TimerState.START;
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (timer != null && state == TimerState.START) {
            // millisRemaining is left as it is, so resume continues from it.
            cancelTimer();
            state = TimerState.PAUSE;
        }
    }

    /**
     * 恢复，配合暂停使用，没有勿用
     */
    public void resume() {
        if (state == TimerState.PAUSE) {
            start();
        }
    }

    /**
     * 倒计时结束
     */
    public void finish() {
        // Acts only while a Timer exists, so onFinish is posted at most once per run.
        if (timer != null) {
            cancelTimer();
            state = TimerState.FINISH;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });

        }
    }

    /**
     * 设置计时监听器
     *
     * @param listener
     */
    public void setListener(PlayTimeTickListener listener) {
        this.listener = listener;
    }

    /**
     * 获取剩余秒数
     *
     * @return
     */
    public int getSecondsRemaining() {
        // Whole seconds, truncated: 2999 ms gives 2.
        return Integer.parseInt(millisRemaining / 1000 + "");
    }

    /**
     * 创建定时器轮询任务
     *
     * @return
     */
    protected TimerTask createTask() {
        return new TimerTask() {

            // Kept per task, so each start or resume rebases afresh.
            private long baseTime = -1;

            @Override
            public void run() {
                if (baseTime < 0) {
                    // Example: total 10000, paused with 6000 left, resumed at scheduled time T:
                    // baseTime is T-4000, so the run at T+1000 (interval 1000) gives 10000-5000 =
                    // 5000 left. This first run only posts the current value.
                    baseTime = scheduledExecutionTime() - (millisInFuture - millisRemaining);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onTick(Integer.parseInt(millisRemaining / 1000 + ""));
                            }
                        }
                    });
                    return;
                } else {
                    // Uses the scheduled time rather than the clock, so a late run does not skew
                    // the count.
                    millisRemaining = millisInFuture - (scheduledExecutionTime() - baseTime);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTick(Integer.parseInt(millisRemaining / 1000 + ""));
                        }
                    }
                });

                if (millisRemaining <= 0) {
                    finish();
                }
            }
        };
    }
}
