package com.wx.sdk.timer;

/**
 * 计时监听器
 */
public interface PlayTimeTickListener {
    /**
     * 时间变化
     *
     * @param seconds 剩余秒数
     */
    void onTick(int seconds);
    /**
     * 时间结束
     */
    void onFinish();
}
