package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Stand-in for Facebook's login result. The stand-in login only ever ends cancelled (see
 * LoginManager), so no result is made; the members are the ones FBManage reads.
 */
public class LoginResult {
    private LoginResult() {
    }

    public AccessToken getAccessToken() {
        return null;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return null;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return null;
    }
}
