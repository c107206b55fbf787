package com.wx.sdk.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.SPutils;

/**
 * Help screen with links to the user agreement and the privacy policy, and the service contacts
 * the server gave at init. Going back returns to whichever login screen opened it.
 */
public class HelpDialog extends BaseDialog {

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

  @Override protected BasePresenter providePresenter() {
    return null;
  }

  @Override protected BaseView provideView() {
    return null;
  }

  @Override protected void initViews() {
    userAgreementView = dialog.findViewByName("p_ll_check_user");
    privacyView = dialog.findViewByName("p_ll_check_private");
    // Service QQ and phone as stored from gethelpinfo at init; hidden when neither is set.
    String qq = SPutils.getUtils(SdkManager.getActivity()).getString("BEAN_SERVICE_QQ", "");
    String tel = SPutils.getUtils(SdkManager.getActivity()).getString("BEAN_SERVICE_TEL", "");
    String contact = (TextUtils.isEmpty(qq) ? "" : "客服QQ：" + qq)
        + (TextUtils.isEmpty(qq) || TextUtils.isEmpty(tel) ? "" : "\n") + (TextUtils.isEmpty(tel) ? "" : "客服电话：" + tel);
    TextView contactView = (TextView) dialog.findViewByName("p_tv_contact");
    contactView.setText(contact);
    contactView.setVisibility(contact.isEmpty() ? View.GONE : View.VISIBLE);
  }

  @Override protected void bindListeners() {

    // Either link view may be absent from the layout, so each one is checked before a listener is
    // attached.
    if (userAgreementView != null) {
      userAgreementView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          try {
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
    // A null source matches no branch, so back then opens nothing.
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
