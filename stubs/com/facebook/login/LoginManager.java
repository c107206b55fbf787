package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for Facebook login (a hosted sign-in service). No Facebook screen opens and nobody
 * signs in: each login ends cancelled on the main looper.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logIn " + permissions + ": cancelled");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback != null) {
                mCallback.onCancel();
            }
        });
    }

    /**
     * Only logs; the real logOut also clears the current access token and profile.
     */
    public void logOut() {
        Log.i(TAG, "logOut");
    }
}
