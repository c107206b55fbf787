package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Stand-in for Facebook's login result: the new token and which of the asked permissions were granted or denied.
 */
public class LoginResult {
    private final AccessToken mAccessToken;
    private final Set<String> mGranted;
    private final Set<String> mDenied;

    LoginResult(AccessToken accessToken, Set<String> granted, Set<String> denied) {
        mAccessToken = accessToken;
        mGranted = granted;
        mDenied = denied;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return mGranted;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return mDenied;
    }
}
