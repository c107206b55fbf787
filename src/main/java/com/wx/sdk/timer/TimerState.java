package com.wx.sdk.timer;

/**
 * State of a CountTimer: running, paused, or finished (also the state before the first start).
 */
public enum TimerState {
    START,
    PAUSE,
    FINISH
}
