package com.wx.platform.callback;

/**
 * 文件描述：退出结果回调
 */
public interface WXExitListener {
    /**
     * This is distinct from onGameExit, where the game shows its own dialog.
     */
    void onExitSuccess();

    /**
     * The game shows its own exit dialog.
     */
    void onGameExit();

    void onExitFailure(String msg);
}
