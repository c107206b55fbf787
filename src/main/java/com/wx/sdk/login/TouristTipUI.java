/*
 * Prompts a player who has just logged in as a tourist to bind a phone number, and holds the
 * server data and login type from that login. Binding closes this dialog and passes both values to
 * SdkManager's one-key bind flow. Continuing finishes the login with the held data. Releasing the
 * dialog sends the player back to the login chooser.
 */
package com.wx.sdk.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback2.PlainCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.presenter.DefaultPresenter;

/**
 * 游客绑定提示
 */
public class TouristTipUI extends BaseDialog implements View.OnClickListener, PlainCallback {


    private TextView tipText;
    private Button tipsButton;
    private ServerData serverData;
    private TextView continueText;
    private String loginType;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected BaseView createView() {
        return getListener();
    }

    protected DefaultPresenter newPresenter() {
        return new DefaultPresenter();
    }

    @Override
    protected void initViews() {
        tipText = (TextView) dialog.findView("p_tip_tv");
        tipsButton = (Button) dialog.findView("p_tips_button");
        continueText = (TextView) dialog.findView("p_tips_continue");
    }

    @Override
    protected void bindListeners() {
        tipText.setOnClickListener(this);
        tipsButton.setOnClickListener(this);
        continueText.setOnClickListener(this);
    }

    /**
     * Data and loginType go to the bind flow unchanged; data may be null, and then continuing does
     * nothing.
     */
    public TouristTipUI(ServerData data, String loginType) {
        super();
        this.serverData = data;
        this.loginType = loginType;
    }


    @Override
    protected String getLayoutName() {
        return "p_tourist_tip";
    }

    /**
     * Returns this dialog so it serves as the DefaultPresenter's plain callback.
     */
    protected PlainCallback getListener() {
        return this;
    }

    @Override
    protected void onRelease() {
        dismiss();
        SdkManager.getInstance().showLoginChooser();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tipText.getId()) {
        } else if (v.getId() == tipsButton.getId()) {
            //绑定手机
            dismiss();
            SdkManager.getInstance().oneKeyBind(serverData, loginType);
        } else if (v.getId() == continueText.getId()) {
            if (serverData == null) return;
            // Same split as after a stored-account login: an id card on file refreshes the server
            // data and completes as authenticated; otherwise the login succeeds as it is.
            if (!TextUtils.isEmpty(serverData.getIdcard())) {
                updateServerData(serverData);
                onAuthenticated(serverData.getUserInfo());
            } else {
                onLoginSuccess(serverData);
            }
        }
    }
}
