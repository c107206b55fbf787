package com.facebook;

/**
 * Stand-in for Facebook's access token. The stand-in login signs nobody in (see LoginManager), so
 * there is never a current token; the members are the ones FBManage reads.
 */
public class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public boolean isExpired() {
        return true;
    }
}
