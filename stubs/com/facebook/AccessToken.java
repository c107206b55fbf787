package com.facebook;

import java.util.Date;

/**
 * Stand-in for Facebook's access token: the logged-in user id, valid until its expiry.
 */
public class AccessToken {
    private static AccessToken sCurrent;

    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String userId, Date expires) {
        mUserId = userId;
        mExpires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + mUserId + " expires:" + mExpires + "}";
    }
}
