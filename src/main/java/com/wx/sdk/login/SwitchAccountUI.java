/*
 * Shows a quick sign-in dialog for accounts already stored on the device. It preselects the first
 * stored user and lets the player pick another from a popup list. The login button must pass a
 * captcha before the AccountPresenter resumes the chosen user's session. The other entries start a
 * guest login, a third-party sign-in or the full account screen. The dialog is the presenter's
 * callback: onServerData and onComplete close it and open the next screen, and while it shows it
 * keeps SdkManager's switchAccountShowing flag set, which dismiss clears again.
 */
package com.wx.sdk.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback.PCaptchaResultListener;
import com.wx.sdk.callback.PPopCallBack;
import com.wx.sdk.callback2.ServerDataCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.custom.UserListPopup;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.presenter.AccountPresenter;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;

import java.util.List;

/**
 * 用户一键登录界面
 */
public class SwitchAccountUI extends BaseDialog implements
        View.OnClickListener, ServerDataCallback {

    private ImageView accountDropDown;
    private Button loginButton;
    private View moreView;
    private View touristView;
    private View ggView;
    private View closeView;
    private EditText accountInput;
    /**
     * User whose account, uid and session id the login button sends; null when no user is stored
     * and none was picked, and then login does nothing.
     */
    private UserInfo selectedUser;
    private RelativeLayout popLayout;


    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected BaseView createView() {
        // Returns this dialog, so presenter results arrive at onServerData and onComplete below.
        return getListener();
    }

    /**
     * Kept apart from createPresenter so a subclass can supply its own AccountPresenter; the casts
     * in onClick rely on it being one.
     */
    protected AccountPresenter newPresenter() {
        return new AccountPresenter();
    }

    @Override
    protected void initViews() {
        accountDropDown = (ImageView) dialog.findView("p_switch_account_drop_down");
        loginButton = (Button) dialog.findView("p_switch_account_button");
        moreView = dialog.findView("p_switch_account_more");
        accountInput = (EditText) dialog.findView("p_switch_account_username_et");
        popLayout = (RelativeLayout) dialog.findView("p_pop");
        touristView = dialog.findView("p_ll_tourist");
        ggView = dialog.findView("p_ll_gg");
        closeView = dialog.findView("p_iv_close");
    }

    @Override
    protected void bindListeners() {
        accountDropDown.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        moreView.setOnClickListener(this);
        touristView.setOnClickListener(this);
        ggView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    public SwitchAccountUI() {
        initDialog();
        // The first stored user becomes the default choice; a null or empty list leaves the input
        // blank and selectedUser null.
        List<UserInfo> userList = UserDbManager.getInstance().getUserList();
        if (userList != null && userList.size() > 0 && accountInput != null) {
            selectedUser = userList.get(0);
            accountInput.setText(userList.get(0).getAccount());
        }
    }


    @Override
    public void onComplete() {
        // No selected user, or an account in phone-number form, goes to the one-key mobile screen;
        // any other account goes to the account screen. The dialog closes in every case.
        if (selectedUser != null) {
            if (PTools.checkPhoneNumber(selectedUser.getAccount())) {
                SdkManager.getInstance().oneKeyLogin("MobileRegisterUI");
            } else {
                SdkManager.getInstance().showAccountUi();
            }
        } else {
            SdkManager.getInstance().oneKeyLogin("MobileRegisterUI");
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == accountDropDown.getId()) {
            List<UserInfo> userList = UserDbManager.getInstance().getUserList();
            // The popup takes popLayout's current width so the list lines up with the field it
            // drops from; choosing an entry replaces both the selection and the text shown.
            UserListPopup.getInstance(SdkManager.getActivity()).setUserList(userList).setWidth(popLayout.getWidth()).setPopCallBack(new PPopCallBack() {
                @Override
                public void onClick(UserInfo info) {
                    selectedUser = info;
                    accountInput.setText(info.getAccount());
                    // Moves the cursor to the end of the filled-in account.
                    accountInput.setSelection(accountInput.length());
                    accountDropDown.setRotation(360);
                }
            }).show(popLayout);
        } else if (v.getId() == loginButton.getId()) {
            // A session login needs a chosen user, so without one the tap is ignored. The session
            // starts only after the captcha reports success; a failed captcha leaves the dialog as
            // it is.
            if (selectedUser != null) {
                SdkManager.getInstance().showCaptcha(new PCaptchaResultListener() {
                    @Override
                    public void onResultCallback(boolean isSuccess, String msg) {
                        if (isSuccess) {
                            ((AccountPresenter) presenter).startSession(selectedUser.getAccount(), selectedUser.getUid(), selectedUser.getSessionid());
                        }
                    }
                });
            }
        } else if (v.getId() == moreView.getId()) {
            dismiss();
            SdkManager.getInstance().showAccountUi();
        } else if (v.getId() == touristView.getId()) {
            // Reuses quick-account credentials saved in preferences. If either the account or the
            // password is empty, a fresh guest login is requested instead.
            String guestAcc = SPutils.getUtils(SdkManager.getActivity()).getString(
                    "SP_WX_QUICKLY_ACCOUNT", "");
            String guestPwd = SPutils.getUtils(SdkManager.getActivity()).getString(
                    "SP_WX_QUICKLY_PWD", "");
            if (TextUtils.isEmpty(guestAcc) || TextUtils.isEmpty(guestPwd)) {
                ((AccountPresenter) presenter).guestLogin();
            } else {
                ((AccountPresenter) presenter).login(guestAcc, guestPwd);
            }
        } else if (v.getId() == ggView.getId()) {
            LogUtils.e("wx", "gg login...");
            // With no third-party listener registered, the tap only logs and the dialog stays
            // open.
            if (SdkManager.getInstance().getThirdListener() != null) {
                SdkManager.getInstance().getThirdListener().onGGLoginListener();
                dismiss();
            }
        } else if (v.getId() == closeView.getId()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Also closes the shared user-list popup, which is a singleton and would otherwise stay up
        // after this dialog.
        super.dismiss();
        SdkManager.getInstance().switchAccountShowing = false;
        UserListPopup.getInstance(SdkManager.getActivity()).dismiss();
    }

    @Override
    public void onShown() {
        super.onShown();
        SdkManager.getInstance().switchAccountShowing = true;
    }

    @Override
    public void onServerData(ServerData data) {
        // Server data here means phone login must go on, so this dialog gives way to the phone
        // login screen with that data.
        dismiss();
        SdkManager.getInstance().showPhoneLoginUi(data);
    }

    @Override
    protected String getLayoutName() {
        return "p_switch_account";
    }

    @Override
    protected void onRelease() {

    }

    protected ServerDataCallback getListener() {
        return this;
    }

    @Override
    public void onCancel() {
        // 不做处理
    }

}
