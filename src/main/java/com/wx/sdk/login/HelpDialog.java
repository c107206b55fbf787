/*
 * Shows a help screen with links to the user agreement page and the privacy page under
 * SdkManager's pay URL. Going back reopens the login screen given by the `LoginType` passed to the
 * constructor. The dialog has no presenter and no view.
 */
package com.wx.sdk.login;

import android.view.View;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.utils.LogUtils;

public class HelpDialog extends BaseDialog {

  /**
   * Names the login screen the help dialog was opened from, which `onBack` uses to choose where to
   * return.
   */
  public enum LoginType {
    ONKEY_LOGIN,
    PHONE_LOGIN,
    ACCOUNT_LOGIN
  }

  private final LoginType source;
  private View userAgreementView, privacyView;

  public HelpDialog(LoginType loginType) {
    this.source = loginType;
  }

  @Override protected BasePresenter createPresenter() {
    return null;
  }

  @Override protected BaseView createView() {
    return null;
  }

  @Override protected void initViews() {
    userAgreementView = dialog.findView("p_ll_check_user");
    privacyView = dialog.findView("p_ll_check_private");
  }

  @Override protected void bindListeners() {

    // Each link is bound only if its view exists in the layout.
    if (userAgreementView != null) {
      userAgreementView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          try {
            // A failure to open the page is printed, and the dialog stays as it is.
            SdkManager.getInstance().openUrl(SdkManager.getPayUrl() + "/userprotocol_new.html");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }

    if (privacyView != null) {
      privacyView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          try {
            SdkManager.getInstance().openUrl(SdkManager.getPayUrl() + "/private_new.html");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  @Override protected void onBack() {
    //判断去往哪个界面
    LogUtils.e("HelpUI", "GO BACK.....");
    // Each `LoginType` maps to one screen. A null source matches no branch, so going back opens
    // nothing.
    if (source == LoginType.ONKEY_LOGIN) {
      SdkManager.getInstance().oneKeyLogin("MobileRegisterUI");
    } else if (source == LoginType.PHONE_LOGIN) {
      SdkManager.getInstance().showDefaultLogin();
    } else if (source == LoginType.ACCOUNT_LOGIN) {
      SdkManager.getInstance().showAccountUi();
    }
  }

  @Override protected String getLayoutName() {
    return "p_ui_help";
  }
}
