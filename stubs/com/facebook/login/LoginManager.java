package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * Stand-in for Facebook login (a hosted service). No Facebook screen opens: each login ends on the main looper, and
 * it ends cancelled unless a test has called {@link #completeNextLogin} first, in which case that user logs in with
 * every asked permission granted.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    /** Lifetime of a new token, as for a long-lived Facebook token. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;
    private Profile mNextLogin;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Test entry: the user of the next login (or of one started and not yet ended) logs in as this id and name.
     */
    public static void completeNextLogin(String userId, String name) {
        getInstance().mNextLogin = new Profile(userId, name);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logIn " + permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            Profile user = mNextLogin;
            mNextLogin = null;
            if (user == null) {
                Log.i(TAG, "login cancelled");
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                return;
            }
            AccessToken token = new AccessToken(user.getId(), new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(user);
            Log.i(TAG, "logged in " + user.getId());
            if (mCallback != null) {
                mCallback.onSuccess(new LoginResult(token, new HashSet<>(permissions), Collections.emptySet()));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
