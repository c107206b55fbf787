/*
 * Single-method callback that signals the related UI was dismissed.
 */
package com.wx.sdk.callback;

/**
 * 截屏触发扬声器推送跟随浮点的回调
 */
public interface PScreenShotUIListener {
    void onDismiss();
}
