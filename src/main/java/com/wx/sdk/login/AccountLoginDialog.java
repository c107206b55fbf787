/*
 * Account-and-password login screen that acts as its own LoginView and creates a LoginPresenter to
 * do the actual login. initViews finds widgets by resource name and uses stored preferences to
 * decide which agreement controls appear, and bindListeners sends every tap to onClick, so both
 * rely on the dialog's views already existing. The login button first checks the agreement box,
 * then runs a captcha, and only when the captcha succeeds does it pass the account, the password
 * and the save-password choice to the presenter. Other taps open sibling screens through
 * SdkManager and close this one, fill the fields from saved accounts, open agreement pages, or
 * toggle password masking.
 */
package com.wx.sdk.login;

import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback.PCaptchaResultListener;
import com.wx.sdk.callback.PPopCallBack;
import com.wx.sdk.callback2.LoginView;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.custom.UserListPopup;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.presenter.LoginPresenter;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;

import java.util.List;

public class AccountLoginDialog extends BaseDialog implements View.OnClickListener, View.OnLongClickListener, LoginView {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private ImageView dropDownIcon;
    private TextView findPasswordText;
    private TextView registerText;
    private TextView bindingText;
    private RelativeLayout popLayout;
    private TextView accountDealText;
    private TextView secretDealText;
    private TextView regDealText;
    private CheckBox savePswCheck;
    private CheckBox agreeCheck;
    private TextView readText;
    private TextView checkText;
    private View dealLayout;
    private ImageView eyeIcon;

    private int loginMode = 1;
    private int retryCount = 0;

    /**
     * Fills the fields from the first saved account unless login is blocked, and only when
     * usernameEdit is already set. The drop-down is hidden when there are zero or one saved
     * accounts, because the popup would have nothing else to offer.
     */
    public AccountLoginDialog() {
        List<UserInfo> accountList = UserDbManager.getInstance().getUserList();
        if (!SdkManager.getInstance().isLoginBlocked) {
            if (accountList != null && accountList.size() > 0 && usernameEdit != null) {
                // The account goes in before the password because setting the account fires the
                // watcher that clears the password.
                usernameEdit.setText(accountList.get(0).getAccount());
                usernameEdit.setSelection(accountList.get(0).getAccount().length());
                // TextUtils.isEmpty treats null as empty, so a null or empty stored password
                // leaves the field empty.
                passwordEdit.setText(TextUtils.isEmpty(accountList.get(0).getPassword()) ? "" : accountList.get(0).getPassword());
            }
        }
        if (accountList == null || accountList.size() <= 1) {
            dropDownIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // Goes through the public newPresenter so that a subclass can supply a different
        // LoginPresenter.
        return newPresenter();
    }

    @Override
    public BaseView createView() {
        // The view handed to the base dialog is this dialog itself, returned by getLoginView.
        return getLoginView();
    }

    public LoginPresenter newPresenter() {
        return new LoginPresenter();
    }

    @Override
    public String getLayoutName() {
        return "p_account_login";
    }

    @Override
    public void initViews() {
        usernameEdit = (EditText) dialog.findView("p_login_username_et");
        passwordEdit = (EditText) dialog.findView("p_login_password_et");
        loginButton = (Button) dialog.findView("p_login_button");
        dropDownIcon = (ImageView) dialog.findView("p_login_drop_down");

        // When login is blocked, the saved-account drop-down is hidden however many accounts
        // exist.
        if (SdkManager.getInstance().isLoginBlocked) {
            dropDownIcon.setVisibility(View.GONE);
        }

        findPasswordText = (TextView) dialog.findView("p_login_find_password");

        registerText = (TextView) dialog.findView("p_login_register_tv");
        if (SdkManager.isUserReg()) {
            registerText.setVisibility(View.VISIBLE);
        } else {
            registerText.setVisibility(View.GONE);
        }

        bindingText = (TextView) dialog.findView("p_login_binding_tv");
        bindingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        popLayout = (RelativeLayout) dialog.findView("p_pop");
        accountDealText = (TextView) dialog.findView("p_tv_account_deal");
        secretDealText = (TextView) dialog.findView("p_tv_secret_deal");
        regDealText = (TextView) dialog.findView("p_tv_reg_deal");
        savePswCheck = (CheckBox) dialog.findView("p_cb_save_psw");
        agreeCheck = (CheckBox) dialog.findView("p_cb_check");
        checkText = (TextView) dialog.findView("p_tv_check");
        readText = (TextView) dialog.findView("p_tv_read");
        dealLayout = dialog.findView("p_ll_deal");
        // First pass: if SP_WX_AGREED is false or missing, the checkbox is shown unchecked with
        // its prompt. Otherwise it is hidden and pre-checked, so the agreement gate in onClick
        // lets login through.
        if (!SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_AGREED", false)) {
            agreeCheck.setVisibility(View.VISIBLE);
            agreeCheck.setChecked(false);
            checkText.setVisibility(View.VISIBLE);
            readText.setVisibility(View.GONE);
        } else {
            agreeCheck.setVisibility(View.GONE);
            agreeCheck.setChecked(true);
            checkText.setVisibility(View.GONE);
            readText.setVisibility(View.VISIBLE);
        }

        // 在开关打开的情况下隐藏协议界面
        if (1 == SPutils.getUtils(SdkManager.getActivity()).getInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", -1)) {
            // A switch value of 1 overrides the first pass: the whole agreement block is hidden
            // and the box is forced checked. An unset switch reads as -1, and like any value other
            // than 0 or 1 it keeps the first-pass state.
            dealLayout.setVisibility(View.GONE);
            agreeCheck.setVisibility(View.GONE);
            agreeCheck.setChecked(true);
            checkText.setVisibility(View.GONE);
            readText.setVisibility(View.VISIBLE);
        } else if (0 == SPutils.getUtils(SdkManager.getActivity()).getInt("SP_WX_FIRST_DEAL_SWITCH_STATUS", -1)) {
            // 开关为关闭状态的情况下，如果开关自检并且未同意则显示协议，否则隐藏协议
            if (!SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_CHECK_SELF", true)
                    || SPutils.getUtils(SdkManager.getActivity()).getBoolean("SP_WX_AGREED", false)) {
                // With the switch at 0, the block is hidden when SP_WX_CHECK_SELF is false or the
                // user has already agreed. For example, with self-check missing (which reads as
                // true) and SP_WX_AGREED false, the first pass stays: the box is visible and
                // unchecked.
                dealLayout.setVisibility(View.GONE);
                agreeCheck.setVisibility(View.GONE);
                agreeCheck.setChecked(true);
                checkText.setVisibility(View.GONE);
                readText.setVisibility(View.VISIBLE);
            }
        }
        eyeIcon = (ImageView) dialog.findView("p_register_eye");
    }

    /**
     * All clickable widgets share onClick, which tells them apart by view id. The fields used here
     * must already have been set by initViews.
     */
    @Override
    public void bindListeners() {
        eyeIcon.setOnClickListener(this);
        regDealText.setOnClickListener(this);
        accountDealText.setOnClickListener(this);
        secretDealText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        dropDownIcon.setOnClickListener(this);
        findPasswordText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        registerText.setClickable(true);
        registerText.setFocusable(true);
        bindingText.setOnClickListener(this);

        // 账号变更时清空密码
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears the password before any change to the account, including changes made by
                // setText, so a password is never left paired with a different account. Code that
                // fills both fields must therefore set the account first and the password after
                // it.
                passwordEdit.setText("");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onCancel() {
        // Cancelling goes back to the login chooser instead of simply closing.
        SdkManager.getInstance().showLoginChooser();
    }

    @Override
    protected boolean showHelp() {
        return true;
    }

    @Override
    protected void onHelpClick() {
        super.onHelpClick();
        // Opens the help screen in account-login mode, then closes this dialog.
        SdkManager.getInstance().showHelpUi(HelpDialog.LoginType.ACCOUNT_LOGIN);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == findPasswordText.getId()) {
            SdkManager.getInstance().showFindPasswordUi();
            dismiss();
        } else if (viewId == loginButton.getId()) {
            // Leading and trailing spaces are removed from both values before they are used.
            final String account = usernameEdit.getText().toString().trim();
            final String password = passwordEdit.getText().toString().trim();

            // Without the box checked, neither the captcha nor the login runs. When the box is
            // hidden, initViews has already checked it.
            if (!agreeCheck.isChecked()) {
                PTools.showToast(SdkManager.getActivity(), PTools.getResString(SdkManager.getActivity(), "p_c_need_agree"));
                return;
            }

            // The captcha comes before login, and login runs only on success and only if a
            // presenter exists. The account and password captured at tap time are used even if the
            // fields change while the captcha is showing.
            SdkManager.getInstance().showCaptcha(new PCaptchaResultListener() {

                @Override
                public void onResultCallback(boolean isSuccess, String msg) {
                    if (isSuccess && presenter != null) {
                        ((LoginPresenter) presenter).login(account, password, savePswCheck.isChecked());
                    }
                }
            });
        } else if (viewId == dropDownIcon.getId()) {
            // The saved accounts are read again on every tap. The shared popup is given
            // popLayout's width and anchored to it, and choosing an entry sets the account before
            // the password because of the clearing watcher.
            List<UserInfo> accountList = UserDbManager.getInstance().getUserList();
            UserListPopup.getInstance(SdkManager.getActivity()).setUserList(accountList).setWidth(popLayout.getWidth()).setPopCallBack(new PPopCallBack() {
                @Override
                public void onClick(UserInfo userInfo) {
                    usernameEdit.setText(userInfo.getAccount());
                    usernameEdit.setSelection(usernameEdit.length());
                    passwordEdit.setText(TextUtils.isEmpty(userInfo.getPassword()) ? "" : userInfo.getPassword());
                }
            }).show(popLayout);
        } else if (viewId == bindingText.getId()) {
            // Opens the quick-login screen in its "bindingUI" mode with a null first argument,
            // then closes this one.
            SdkManager.getInstance().showQuickLoginUi(null, "bindingUI");
            dismiss();
        } else if (viewId == registerText.getId()) {
            // Registration also has to pass the captcha. On failure this dialog stays open.
            SdkManager.getInstance().showCaptcha(new PCaptchaResultListener() {
                @Override
                public void onResultCallback(boolean isSuccess, String msg) {
                    if (isSuccess) {
                        SdkManager.getInstance().showPhoneRegisterUi();
                        dismiss();
                    }
                }
            });
        } else if (viewId == accountDealText.getId()) {
            // Each agreement page URL is the pay base URL plus a fixed page name. Any exception is
            // printed and the dialog stays open.
            try {
                SdkManager.getInstance().openUrl(SdkManager.getPayUrl() + "/userprotocol_new.html");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == secretDealText.getId()) {
            try {
                SdkManager.getInstance().openUrl(SdkManager.getPayUrl() + "/private_new.html");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == regDealText.getId()) {
            try {
                SdkManager.getInstance().openUrl(SdkManager.getPayUrl() + "/idcard.html");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == eyeIcon.getId()) {
            // A masked field is shown as plain text, and any other type switches back to masked.
            if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == passwordEdit.getInputType()) {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                eyeIcon.setImageResource(PTools.getResId(SdkManager.getActivity(), "drawable", "p_eye_on"));
            } else {
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                eyeIcon.setImageResource(PTools.getResId(SdkManager.getActivity(), "drawable", "p_eye_off"));
            }
            // Puts the cursor back at the end of the text after the input type changes.
            passwordEdit.setSelection(passwordEdit.length());
        }
    }

    public LoginView getLoginView() {
        return this;
    }


    @Override
    public void dismiss() {
        super.dismiss();
        UserListPopup.getInstance(SdkManager.getActivity()).dismiss();
    }

    @Override
    public boolean onLongClick(View v) {
        PTools.showToast(SdkManager.getActivity(), "版本号等待开发");
        return false;
    }

    @Override
    protected String getTitle() {
        return PTools.getResString(SdkManager.getActivity(), "p_c_account_login_title");
    }
}
