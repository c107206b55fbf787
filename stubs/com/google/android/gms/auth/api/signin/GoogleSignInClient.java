package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In's client (a hosted service): builds the intent for the sign-in screen and signs out.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    /**
     * Asks for the sign-in screen with the options as extras; the screen answers through onActivityResult with an
     * intent read by {@link GoogleSignIn#getSignedInAccountFromIntent}.
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.serverClientId)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, mOptions.requestEmail);
    }

    /**
     * Clears the account and finishes at once; the real sign-out completes later.
     */
    public Task<Void> signOut() {
        Log.i(GoogleSignIn.TAG, "signOut");
        GoogleSignIn.sAccount = null;
        return new Task<>(null, null);
    }
}
