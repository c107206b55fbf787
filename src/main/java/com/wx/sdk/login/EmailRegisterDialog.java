/*
 * Registers an account from an email and a password. An eye icon switches the password field
 * between masked and plain text. The register button checks locally that both fields are non-empty
 * and that the password is 6 to 30 characters after trimming, then calls
 * `RegisterPresenter.register`. Going back opens the account screen. The dialog is its own
 * `ErrorCallback`, and its `onError` does nothing, so presenter errors show nothing here.
 */
package com.wx.sdk.login;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback2.ErrorCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.presenter.RegisterPresenter;
import com.wx.sdk.utils.PTools;

public class EmailRegisterDialog extends BaseDialog implements View.OnClickListener, ErrorCallback {
    private EditText emailInput;
    private EditText passwordInput;
    private ImageView eyeIcon;
    private View registerButton;

    protected BasePresenter providePresenter() {
        return createPresenter();
    }

    protected BaseView provideView() {
        return createView();
    }

    /**
     * 创建 presenter
     */
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    protected void initViews() {
        emailInput = (EditText) dialog.findView("p_email");
        passwordInput = (EditText) dialog.findView("p_register_password_et");
        eyeIcon = (ImageView) dialog.findView("p_register_eye");
        registerButton = dialog.findView("p_bt_reg");
    }

    @Override
    protected void bindListeners() {
        eyeIcon.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    /**
     * Going back from registration returns to the account screen.
     */
    @Override
    protected void onBack() {
        SdkManager.getInstance().showAccountUi();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == eyeIcon.getId()) {
            // A masked field is shown as plain text, and any other type switches back to masked.
            if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == passwordInput.getInputType()) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                eyeIcon.setImageResource(
                        PTools.getResId(SdkManager.getActivity(), "drawable", "p_eye_on"));
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eyeIcon.setImageResource(
                        PTools.getResId(SdkManager.getActivity(), "drawable", "p_eye_off"));
            }
            // The cursor is put back at the end of the text after the input type changes.
            passwordInput.setSelection(passwordInput.length());
        } else if (id == registerButton.getId()) {
            String account = emailInput.getText()
                    .toString()
                    .trim();
            String password = passwordInput.getText()
                    .toString()
                    .trim();
            // Both values are trimmed, so input made only of spaces counts as empty.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                PTools.showToast(SdkManager.getActivity(),
                        PTools.getResString(SdkManager.getActivity(), "p_c_account_and_psw_not_empty"));
            } else if (password.length() < 6 || password.length() > 30) {
                PTools.showToast(SdkManager.getActivity(),
                        PTools.getResString(SdkManager.getActivity(), "p_c_password_error"));
            } else {
                ((RegisterPresenter) presenter).register(account, password);
            }
        }
    }

    @Override
    protected String getLayoutName() {
        return "p_email_register";
    }

    /**
     * This dialog is the view that receives the presenter's errors.
     */
    protected ErrorCallback createView() {
        return this;
    }

    @Override
    public void onError(String msg) {

    }
}
