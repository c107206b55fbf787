/*
 * Notice shown after a tourist login that displays the guest account from ServerData and offers
 * three ways on: bind through the real-name screen, return to the login chooser, or continue.
 * Continuing saves the user locally and then finishes login through the base dialog's
 * onLoginSuccess. The dialog has no presenter and acts as its own view.
 */
package com.wx.sdk.login;

import android.view.View;
import android.widget.TextView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.utils.PTools;

public class QuickLoginDialog extends BaseDialog<BaseView, BasePresenter<BaseView>> implements View.OnClickListener {

    private final ServerData serverData;
    private TextView nameText;
    private View bindButton;
    private View backView;
    private View continueView;

    public QuickLoginDialog(ServerData serverData) {
        // Label is the tourist resource string followed by ": " and the account.
        nameText.setText(PTools.getResString(SdkManager.getActivity(), "p_c_tourist") + ": " + serverData.getAccount());
        this.serverData = serverData;
    }

    @Override
    protected void initViews() {
        nameText = (TextView) dialog.findView("p_tv_name");
        bindButton = dialog.findView("p_bt_binding");
        backView = dialog.findView("p_tv_back");
        continueView = dialog.findView("p_tv_continue");
    }

    @Override
    protected void bindListeners() {
        bindButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        continueView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (bindButton.getId() == viewId) {
            SdkManager.getInstance().showRealNameUi(serverData);
            dismiss();
        } else if (viewId == backView.getId()) {
            SdkManager.getInstance().showLoginChooser();
            dismiss();
        } else if (viewId == continueView.getId()) {
            // The user is saved before onLoginSuccess runs, and this branch does not call dismiss
            // itself.
            UserDbManager.getInstance().saveUser(serverData.getUserInfo());
            onLoginSuccess(serverData);
        }
    }

    @Override
    protected BasePresenter<BaseView> createPresenter() {
        return null;
    }

    @Override
    protected BaseView createView() {
        return this;
    }

    @Override
    protected void onCancel() {
    }


    @Override
    protected String getLayoutName() {
        return "p_quickly_login_tips";
    }
}
