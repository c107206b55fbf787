/*
 * Unity player activity that registers itself with GameSDKBridge once created and sends the Back
 * key release to the game's onBackspace handler.
 */
package com.xz.game;

import android.os.Bundle;
import android.view.KeyEvent;

import com.p8.dhxjhw.UnityPlayerActivity;

public class GameActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSDKBridge.setActivity(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            GameSDKBridge.game.onBackspace();
            // Returning true consumes the key, so the superclass never handles Back.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
