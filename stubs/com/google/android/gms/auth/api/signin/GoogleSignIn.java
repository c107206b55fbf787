package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In (a hosted service). No account is signed in until the sign-in screen returns one: the
 * result intent carries it in the EXTRA_* extras below (EXTRA_ID marks that an account was chosen). The account is
 * remembered for getLastSignedInAccount until sign-out.
 */
public class GoogleSignIn {
    static final String TAG = "GoogleSignIn";

    /** Action of the intent that opens the sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Sign-in intent extras: the server client id an id token is asked for, and whether the e-mail is asked for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    /** Result intent extras: the chosen account's id, id token, e-mail and display name. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    /** Status code of a sign-in the user left without choosing an account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Held in memory only, so it is lost when the process ends; the real library keeps the
     * signed-in account on the device.
     */
    static GoogleSignInAccount sAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            Log.i(TAG, "sign-in cancelled");
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        sAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME));
        Log.i(TAG, "signed in " + sAccount.getId());
        return new Task<>(sAccount, null);
    }
}
