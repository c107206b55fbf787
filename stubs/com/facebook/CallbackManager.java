package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's CallbackManager. The stand-in login opens no Facebook screen (see LoginManager), so no
 * activity result belongs to it.
 */
public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
