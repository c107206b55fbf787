/*
 * Starts a password reset by email. The user must enter an email and the letters shown in a
 * captcha image, and `CaptchaLetterUtils` checks the letters locally. When all checks pass,
 * `ResetPasswordPresenter.resetPassword` is called with the email. The presenter answers through
 * `onInfo`, which shows the message, opens the account screen and closes this dialog.
 */
package com.wx.sdk.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback2.InfoCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.presenter.ResetPasswordPresenter;
import com.wx.sdk.utils.CaptchaLetterUtils;
import com.wx.sdk.utils.PTools;

public class FindPasswordDialog extends BaseDialog implements View.OnClickListener, InfoCallback {

  ImageView captchaImage;
  EditText emailInput, captchaInput;
  View findButton;

  protected BasePresenter providePresenter() {
    return createPresenter();
  }

  protected BaseView provideView() {
    return createView();
  }

  /**
   * 创建 presenter
   */
  protected ResetPasswordPresenter createPresenter() {
    return new ResetPasswordPresenter();
  }

  @Override protected void initViews() {
    captchaImage = (ImageView) dialog.findView("p_iv_captcha");
    // The captcha is drawn once when the views are set up. A wrong answer does not redraw it, and
    // no tap handler redraws it either.
    captchaImage.setImageBitmap(CaptchaLetterUtils.getInstance().createBitmap());
    emailInput = (EditText) dialog.findView("p_email");
    captchaInput = (EditText) dialog.findView("p_et_captcha");
    findButton = dialog.findView("p_bt_find");
  }

  @Override protected void bindListeners() {
    findButton.setOnClickListener(this);
  }

  @Override protected void onBack() {
    SdkManager.getInstance().showAccountUi();
  }

  @Override public void onClick(View v) {

    // The checks run in order: email present, captcha present, captcha correct. Each one stops at
    // the first failure with its own toast.
    if (v.getId() == findButton.getId()) {
      String email = emailInput.getText().toString().trim();
      if (TextUtils.isEmpty(email)) {
        PTools.showToast(SdkManager.getActivity(),
            PTools.getResString(SdkManager.getActivity(), "p_c_please_input_email"));
        return;
      }

      String captcha = captchaInput.getText().toString().trim();
      if (TextUtils.isEmpty(captcha)) {
        PTools.showToast(SdkManager.getActivity(),
            PTools.getResString(SdkManager.getActivity(), "p_c_please_input_captcha"));
        return;
      }

      if (!CaptchaLetterUtils.getInstance().checkCode(captcha)) {
        PTools.showToast(SdkManager.getActivity(),
            PTools.getResString(SdkManager.getActivity(), "p_c_captcha_error"));
        return;
      }
      ((ResetPasswordPresenter) presenter).resetPassword(email);
    }
  }

  @Override protected String getLayoutName() {
    return "p_find_password_by_email";
  }

  protected InfoCallback createView() {
    return this;
  }

  /**
   * An empty message skips the toast but still navigates back and closes the dialog.
   */
  @Override public void onInfo(String msg) {
    if (!TextUtils.isEmpty(msg)) {
      PTools.showToast(SdkManager.getActivity(), msg);
    }
    // The account screen is opened first, then this dialog is dismissed.
    onBack();
    dismiss();
  }
}
