/*
 * Handles Facebook login for the channel as a lazily created singleton. onApplicationCreate starts
 * the SDK. login reuses an unexpired cached token or starts a login asking for public_profile, and
 * reports the Facebook user id or a failure message to WXControlCenter. The host activity must
 * forward onActivityResult here so the shared CallbackManager can deliver the login result to the
 * registered callback.
 */
package com.wx.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.wx.platform.control.WXControlCenter;

import java.util.Arrays;
import java.util.HashMap;

public class FBManage {

    private static final String TAG = "wx_FBManage";

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static FBManage sInstance;

    /**
     * Created by login or onActivityResult, whichever runs first. Both use this one instance, so
     * results passed to onActivityResult reach the callback registered in login.
     */
    private CallbackManager mCallbackManager;

    /**
     * Recomputed from the current token at the start of every login; logout does not reset it.
     */
    private boolean mIsLoggedIn = false;

    public static FBManage getInstance() {
        if (sInstance == null) {
            synchronized (FBManage.class) {
                if (sInstance == null) {
                    sInstance = new FBManage();
                }
            }
        }
        return sInstance;
    }

    private void FBManage() {
    }

    public void onApplicationCreate(Application application) {
        // Must run before any other Facebook call, since login and App Events use the initialised
        // SDK.
        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application);
    }

    /**
     * A valid, unexpired cached token skips the Facebook login and logs the user in at once.
     */
    public void login(Activity activity) {
        // Must run first, because it sets mIsLoggedIn, which the next step reads.
        handleAccessToken(activity);

        if (mIsLoggedIn) {
            // A cached, unexpired token logs in at once with the Facebook user id, an empty
            // string, an empty map and null, and shows no UI.
            WXControlCenter.getInstance().onLoginNew(AccessToken.getCurrentAccessToken().getUserId(), "", new HashMap<String, String>(), null);
            return;
        }
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        // The login UI starts here; its result comes back later through onActivityResult, which
        // passes it to the callback registered just below.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(
                "public_profile"));

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        AccessToken accessToken = result.getAccessToken();
                        // A success without a token is reported to the platform as a failed login.
                        if (accessToken == null) {
                            WXControlCenter.getInstance().onLoginFailure("登录失败");
                            return;
                        }

                        Log.i(TAG, "LoginResult getAccessToken ===> " + accessToken);
                        Log.i(TAG, "LoginResult getRecentlyDeniedPermissions ===> " + result.getRecentlyDeniedPermissions());
                        Log.i(TAG, "LoginResult getRecentlyGrantedPermissions ===> " + result.getRecentlyGrantedPermissions());

                        Log.i(TAG, "userId ===> " + accessToken.getUserId());
                        // The profile can be null right after login, so it is logged only when
                        // present.
                        if (Profile.getCurrentProfile() != null) {
                            Log.i(TAG, "id ===> " + Profile.getCurrentProfile().getId());
                            Log.i(TAG, "name ===> " + Profile.getCurrentProfile().getName());
                        }
                        WXControlCenter.getInstance().onLoginNew(accessToken.getUserId(), "", new HashMap<String, String>(), null);
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "onCancel...");
                        // A cancel is reported through the same failure path as an error, with its
                        // own message.
                        WXControlCenter.getInstance().onLoginFailure("取消登录");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.i(TAG, "onError... exception ===> " + e.getMessage());
                        WXControlCenter.getInstance().onLoginFailure("登录失败");
                    }
                });
    }

    /**
     * Sets mIsLoggedIn to true only for a non-null, unexpired token; the activity argument is not
     * used.
     */
    private void handleAccessToken(Activity activity) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.i(TAG, "accessToken ===> " + accessToken);

        mIsLoggedIn = accessToken != null && !accessToken.isExpired();
        Log.i(TAG, "isLoggedIn ===> " + mIsLoggedIn);

        if (mIsLoggedIn) {
            Log.i(TAG, "userId ===> " + accessToken.getUserId());
            if (Profile.getCurrentProfile() != null) {
                Log.i(TAG, "id ===> " + Profile.getCurrentProfile().getId());
                Log.i(TAG, "name ===> " + Profile.getCurrentProfile().getName());
            }
        }
    }

    public void logout(Activity activity) {
        // Clears the Facebook login state, so the next login call finds no valid token and shows
        // the login UI again.
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {
        // Creates the manager if no login has run yet, so forwarding a result never meets a null.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
