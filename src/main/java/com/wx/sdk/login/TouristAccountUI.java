/*
 * Asks a player whose stored account is bound to a phone whether to sign in with that account or
 * to play as a tourist. Each button must first pass a captcha. It then either resumes the stored
 * user's session or requests a new default account, and the dialog closes. The stored-account path
 * saves the returned user and chooses between authenticated, reminder and plain success handling.
 * A missing or low server error code sends the player to phone registration or the account screen
 * instead. The dialog uses no presenter and no view callback.
 */
package com.wx.sdk.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback.PCaptchaResultListener;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.HttpStatus;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;

/**
 * 游客绑定提示
 */
public class TouristAccountUI extends BaseDialog implements View.OnClickListener {


    private TextView tipText;
    private Button createButton;
    private Button continueButton;
    /**
     * Stored user the dialog was opened for; loginWithAccount and registerByPhone read its
     * account, uid and session id.
     */
    private final UserInfo user;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected BaseView createView() {
        return null;
    }

    public TouristAccountUI(UserInfo userInfo) {
        user = userInfo;

        if (tipText != null) {
            // Masks the middle of the bound number and keeps the first 3 and last 4 characters, so
            // an account of 12345678901 shows as 123****8901. Accounts shorter than 11 characters
            // keep the layout's default tip text.
            if (user != null && user.getAccount().length() >= 11) {
                String maskedMobile = user.getAccount().substring(0, 3) + "****" + user.getAccount().substring(user.getAccount().length() - 4);
                tipText.setText("您已绑定手机号" + maskedMobile + ";\n点击直接登录，立即进入游戏;\n点击游客，进入游客模式。");
            }
        }
    }

    @Override
    protected void initViews() {
        tipText = (TextView) dialog.findView("p_tv_content");
        createButton = (Button) dialog.findView("p_bt_create");
        continueButton = (Button) dialog.findView("p_bt_continue");
    }

    @Override
    protected void bindListeners() {
        createButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }


    @Override
    protected String getLayoutName() {
        return "p_tourist_account_tip";
    }

    @Override
    protected void onRelease() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // The create button leads to tourist mode and the continue button to the stored account.
        // In both cases the dialog closes only after the captcha succeeds.
        if (v.getId() == createButton.getId()) {
            SdkManager.getInstance().showCaptcha(new PCaptchaResultListener() {
                @Override
                public void onResultCallback(boolean isSuccess, String msg) {
                    if (isSuccess) {
                        loginAsTourist();
                        dismiss();
                    }
                }
            });
        } else if (v.getId() == continueButton.getId()) {
            SdkManager.getInstance().showCaptcha(new PCaptchaResultListener() {
                @Override
                public void onResultCallback(boolean isSuccess, String msg) {
                    if (isSuccess) {
                        loginWithAccount();
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * 登录按钮，进入游戏
     */
    private void loginWithAccount() {
        LogUtils.d("Point", "session start");
        // Logs in with an empty password and relies on the stored uid and session id.
        ApiRequests.login(user.getAccount(), "", user.getUid(), user.getSessionid(), new PCallBack<ServerData>() {

            @Override
            public void onSuccess(ServerData object) {
                handleServerData(object);
            }

            public void handleServerData(ServerData data) {
                // The returned user is saved before any branching, so the local user list holds
                // the latest login whatever happens next.
                UserDbManager.getInstance().saveUser(data.getUserInfo());
                // A non-empty id card means identity is verified: the server data is refreshed and
                // the user is treated as authenticated. Otherwise a remind flag shows a message
                // tagged oneKeyUI, and without that flag the login simply succeeds.
                if (!TextUtils.isEmpty(data.getIdcard())) {
                    updateServerData(data);
                    onAuthenticated(data.getUserInfo());
                } else {
                    if(data.isRemind()){
                        onLoginWithMessage(data, "oneKeyUI");
                    }else {
                        onLoginSuccess(data);
                    }
                }
            }

            @Override
            public void onFailure(HttpStatus status) {
                super.onFailure(status);
                // Only a missing error payload or an error code below 4000 falls back to
                // registration; a code such as 4001 stops after the base failure handling.
                if (status.getData() == null || status.getData().getErrorcode() < 4000) {
                    registerByPhone();
                }
            }
        });
    }

    /**
     * Same routing as the account switch dialog: no user, or an account in phone-number form, goes
     * to one-key mobile login; any other account goes to the account screen.
     */
    private void registerByPhone() {
        if (user != null) {
            if (PTools.checkPhoneNumber(user.getAccount())) {
                SdkManager.getInstance().oneKeyLogin("MobileRegisterUI");
            } else {
                SdkManager.getInstance().showAccountUi();
            }
        } else {
            SdkManager.getInstance().oneKeyLogin("MobileRegisterUI");
        }
    }

    private void loginAsTourist() {
        ApiRequests.defaultAccount(new PCallBack<ServerData>() {
            @Override
            public void onSuccess(ServerData object) {
                handleServerData(object);
            }

            public void handleServerData(ServerData data) {
                // The new tourist uid is stored in preferences under the no-phone key. Then the
                // user is saved and a message tagged mobileUI is shown.
                SPutils.getUtils(SdkManager.getActivity()).putString("SP_WX_TOURIST_UID_NO_PHONE", data.getUid());
                UserDbManager.getInstance().saveUser(data.getUserInfo());

                LogUtils.d("Point", "Default login success");
                onLoginWithMessage(data, "mobileUI");
            }
        });
    }
}
