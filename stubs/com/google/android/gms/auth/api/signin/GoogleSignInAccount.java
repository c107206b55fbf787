package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account (a hosted service's user): what the sign-in screen returned.
 */
public class GoogleSignInAccount {
    /**
     * Unlike Play services' account, this holds only id, id token, e-mail and display name.
     */
    private final String mId;
    private final String mIdToken;
    private final String mEmail;
    private final String mDisplayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        mId = id;
        mIdToken = idToken;
        mEmail = email;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
