/*
 * Dialog that takes an email address and passes it, together with the account and password from
 * the ServerData given at construction, to QuickLoginPresenter.quickLogin. The base dialog obtains
 * its presenter and view contract through createPresenter and createView, finds widgets by
 * resource name in initViews and then wires the OK button in bindListeners.
 */
package com.wx.sdk.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback2.SdkCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.presenter.QuickLoginPresenter;
import com.wx.sdk.utils.PTools;

public class EmailBindingView extends BaseDialog implements View.OnClickListener, SdkCallback {

    // 邮件
    private EditText emailInput;
    // 确定按钮
    private View okButton;

    /**
     * Login result this dialog was opened with; it supplies the account and password for the
     * request and is handed back to the phone login screen on back.
     */
    private final ServerData userData;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected BaseView createView() {
        return getViewContract();
    }

    public EmailBindingView(ServerData userData) {
        this.userData = userData;

    }

    protected QuickLoginPresenter newPresenter() {
        return new QuickLoginPresenter();
    }

    @Override
    protected void initViews() {
        emailInput = (EditText) dialog.findView("p_email");
        okButton = dialog.findView("p_bt_ok");
    }

    @Override
    protected void bindListeners() {
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onBack() {
        SdkManager.getInstance().showPhoneLoginUi(userData);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == okButton.getId()) {
            final String email = emailInput.getText().toString().trim();

            // A blank or whitespace-only entry stops here with a toast, so no request is sent.
            if (TextUtils.isEmpty(email)) {
                PTools.showToast(SdkManager.getActivity(), PTools.getResString(SdkManager.getActivity(), "p_c_email_is_empty"));
                return;
            }

            ((QuickLoginPresenter) presenter).quickLogin( email, userData.getAccount(), userData.getPassword());
        }
    }

    @Override
    protected String getLayoutName() {
        return "p_binding_email";
    }

    protected SdkCallback getViewContract() {
        return this;
    }
}
