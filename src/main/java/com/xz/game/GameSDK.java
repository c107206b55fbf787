/*
 * Base SDK behaviour with no platform SDK behind it: config lookups return empty strings, login,
 * logout and data reports do nothing, and pay only shows a toast. init finishes at once, reporting
 * that no SDK exists. Finishing initialises the bridge, sends the game info and then sends an
 * "initFinish" result. exit asks for confirmation in a dialog built on the UI thread.
 */
package com.xz.game;

import android.app.AlertDialog;
import android.util.Log;

import org.json.JSONObject;

public class GameSDK {
    public String getValue(String key) {
        return "";
    }

    public void fillInfo(GameSDKBridge.GameResult info) {

    }

    public void onInitFinished(boolean hasSDK) {
        // The bridge is initialised before either result is sent, so the game info goes out ahead
        // of the initFinish message.
        GameSDKBridge.init();
        GameSDKBridge.game.getInfo().send();

        newInitFinishResult(hasSDK)
                .send();
    }

    public static GameSDKBridge.GameResult newInitFinishResult(boolean hasSDK) {
        GameSDKBridge.GameResult result = new GameSDKBridge.GameResult("initFinish");
        // The flag is sent as the string "1" or "0", not as a boolean.
        result.put("sdk", hasSDK ? "1" : "0");
        return result;
    }

    public void init() {
        onInitFinished(false);
    }

    public void login(JSONObject args) {

    }

    public void logout(JSONObject args) {
    }

    public void pay(JSONObject args) throws Exception {
        GameSDKBridge.toast.Text("NoSDK Pay");
    }

    public void exit(final String title,
                     final String message,
                     final String okText,
                     final String cancelText) {
        // Any null argument falls back to a built-in Chinese default text; only the positive
        // button calls GameSDKBridge.exit, while cancel just closes the dialog.
        GameSDKBridge.runOnUiThread(()->new AlertDialog.Builder(GameSDKBridge.context)
                .setTitle(title == null ? "系统提示" : title)
                .setMessage(message == null ? "是否退出游戏？" : message)
                .setPositiveButton(okText == null ? "退出游戏" : okText, (dialog, which) -> {
                    Log.e("xingz","SDK.Game.Exit.finish");
                    GameSDKBridge.exit();
                })
                .setNegativeButton(cancelText == null ? "取消" : cancelText, (dialog, which) -> {
                })
                .create()
                .show());
    }
    public void dataReport(JSONObject args) throws Exception {
    }
}
