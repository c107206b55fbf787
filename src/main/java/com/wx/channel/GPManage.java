/*
 * Signs players in with Google through a lazily created singleton. login reports a previously
 * signed-in account at once; otherwise it builds a client asking for an ID token for the given
 * client id and the email address, and starts the sign-in screen with request code 7001. The host
 * activity must forward onActivityResult, and only that code is handled. Success and failure go to
 * the GPManageCallback, which must be set before login or results are dropped. signOut builds a
 * client from Platform's client id when login never created one.
 */
package com.wx.channel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GPManage {
    private static final String TAG = "wx_GPManage";

    private static GPManage sInstance;

    /**
     * Built by login or signOut and then reused; a cached-account login leaves it unset.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Tags the sign-in launch so onActivityResult can pick out its result; results with other
     * codes are ignored.
     */
    private static final int RC_SIGN_IN = 7001;

    /**
     * When null, both successes and failures are dropped without notice.
     */
    private GPManageCallback mGPManageCallback;

    private GPManage() {
    }

    public static GPManage getInstance() {
        if (sInstance == null) {
            synchronized (GPManage.class) {
                if (sInstance == null) {
                    sInstance = new GPManage();
                }
            }
        }
        return sInstance;
    }

    public void login(Activity activity, String clientId) {
        // A cached account is reported as a success right away, with no sign-in screen and no new
        // client.
        GoogleSignInAccount lastGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (lastGoogleSignInAccount != null) {
            handleWXLogin(lastGoogleSignInAccount);
            return;
        }

        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(clientId)
                        .requestEmail()
                        .build();
        // 构建 GoogleSignInClient 实例并访问内置的 API
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        //发起登录请求
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut(Activity activity) {
        if (mGoogleSignInClient == null) {
            // Uses Platform's stored client id to build the same options as login, since signing
            // out needs a client.
            String clientId = Platform.getInstance().getClientId();
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientId)
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        }

        // 退出登录
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    // The sign-out result is ignored, so callers get no notice of success or
                    // failure.
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // Turns the returned intent into a task holding the signed-in account or an error.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleWXLogin(account);
        } catch (ApiException e) {
            int code = e.getStatusCode();
            String message = e.getMessage();
            Log.i(TAG, "signInResult:failed code=" + code);
            Log.i(TAG, "signInResult:failed message=" + message);
            if (mGPManageCallback != null) {
                // The status code is passed as a string, for example code 12501 becomes "12501".
                mGPManageCallback.onLoginFail(code + "", message);
            }
        }
    }

    /**
     * Hands id, ID token, display name and email to the callback, in that order; it is used both
     * for cached accounts and for fresh sign-ins.
     */
    private void handleWXLogin(GoogleSignInAccount account) {
        String id = account.getId();
        Log.i(TAG, "handleSignInResult... id: " + id);

        String idToken = account.getIdToken();

        String email = account.getEmail();
        String displayName = account.getDisplayName();
        if (mGPManageCallback != null) {
            mGPManageCallback.onLoginSuccess(id, idToken, displayName, email);
        }
    }

    public void setGPManageCallback(GPManageCallback GPManageCallback) {
        mGPManageCallback = GPManageCallback;
    }

    /**
     * Receives the outcome of login: onLoginFail with the status code as text and the exception
     * message, or onLoginSuccess with the account fields.
     */
    public interface GPManageCallback {
        void onLoginFail(String code, String message);

        void onLoginSuccess(String id, String idToken, String displayName, String email);
    }
}
