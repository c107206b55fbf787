/*
 * Dialog that binds a phone number to a fixed account for the rebate flow and reports the outcome
 * to a PBindCallListener set through setBindCallListener. The account comes from the UserInfo
 * given at construction and its username field is locked; the user supplies password, mobile
 * number and SMS code, which go to BindPresenter.bindMobile. A 60-second CountDownTimer locks the
 * resend text after a code request. Success arrives through onMobileBound, which reports the uid
 * and closes the dialog; the close icon reports a user cancel, and the back area reopens the
 * one-key rebate binding screen with the same listener.
 */
package com.wx.sdk.login;

import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback.PBindCallListener;
import com.wx.sdk.callback2.MessageCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.model.Message;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.presenter.BindPresenter;
import com.wx.sdk.utils.PAlertManager;
import com.wx.sdk.utils.PTools;

public class RebateBindingView extends BaseDialog implements View.OnClickListener, MessageCallback {
    private EditText mobileInput;
    private EditText codeInput;
    private TextView resendCodeText;
    private Button submitButton;
    private ImageView closeButton;
    private View backLayout;

    private String uiType;
    private ImageView eyeToggle;
    private EditText passwordInput;
    private UserInfo currentUser;
    private EditText usernameInput;
    private ImageView dropDownButton;
    private RelativeLayout bindingLayout;
    // 弹窗用于定位
    private RelativeLayout popupAnchor;
    /**
     * Receives onBindSucceed or onBindFailure; when it was never set, results and cancellations
     * are not reported anywhere.
     */
    private PBindCallListener bindCallListener;
    // 倒计时器,用于验证码倒计时
    private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division, e.g. 30200 ms left shows 30.
            resendCodeText.setText("重新发送 " + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            resendCodeText.setEnabled(true);
            resendCodeText.setText("获取验证码");
        }
    };

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public BaseView createView() {
        return getViewContract();
    }

    public RebateBindingView(UserInfo userInfo, String uiType) {
        this.currentUser = userInfo;
        this.uiType = uiType;
        // Empty or null uiType shows only the close icon; any other value shows only the back
        // area. The constructor reads these widgets, so they must already be found when it runs.
        if (TextUtils.isEmpty(uiType)) {
            closeButton.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
        }


        // A temporary account, marked by getIstemp "3", has its stored password filled in and
        // locked; the username is locked in every case just below.
        if ("3".equals(currentUser.getIstemp())) {//临时账号
            eyeToggle.setVisibility(View.INVISIBLE);
            passwordInput.setText(currentUser.getPassword());
            passwordInput.setEnabled(false);
            usernameInput.setEnabled(false);
        }
        usernameInput.setEnabled(false);
        usernameInput.setText(currentUser.getAccount());

    }

    public BindPresenter newPresenter() {
        return new BindPresenter();
    }

    @Override
    public void initViews() {
        backLayout = dialog.findView("p_ll_left");
        closeButton = (ImageView) dialog.findView("p_iv_right_close");
        mobileInput = (EditText) dialog.findView("p_binding_mobile_number");
        eyeToggle = (ImageView) dialog.findView("p_binding_eye");
        passwordInput = (EditText) dialog.findView("p_binding_pwd_et");
        resendCodeText = (TextView) dialog.findView("p_binding_again");
        codeInput = (EditText) dialog.findView("p_binding_code_et");
        submitButton = (Button) dialog.findView("p_binding_button");
        dropDownButton = (ImageView) dialog.findView("p_binding_drop_down");
        usernameInput = (EditText) dialog.findView("p_binding_username_et");
        bindingLayout = (RelativeLayout) dialog.findView("p_binding_rl");
        popupAnchor = (RelativeLayout) dialog.findView("p_pop");
    }

    @Override
    public void bindListeners() {
        eyeToggle.setOnClickListener(this);
        resendCodeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        dropDownButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onBack() {
        if (bindCallListener != null) {
            // Back and the close icon both report a cancel as a failure with the text 用户取消.
            bindCallListener.onBindFailure("用户取消");
        }
    }

    @Override
    public void onMessage(Message message) {
        PTools.showToast(SdkManager.getActivity(), message.msg);
        if (!TextUtils.isEmpty(message.bind)) {
            PAlertManager.showMessageOK(SdkManager.getActivity(), message.bind, null);
        }
    }

    @Override
    public void onComplete() {
        // Stops the countdown early once the presenter finishes and restores the resend text;
        // skipped after dismiss has nulled the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    @Override
    public void onMobileBound(String uid) {
        // Reports the bound uid before closing, so the listener runs while this dialog is still
        // showing.
        if (bindCallListener != null) {
            bindCallListener.onBindSucceed(uid);
        }
        this.dismiss();
    }

    /**
     * 按钮监听
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();// id值

        if (id == submitButton.getId()) {// 确定按钮
            final String binding_mobile = mobileInput.getText().toString().trim();
            final String username = usernameInput.getText().toString().trim();
            final String password = passwordInput.getText().toString().trim();
            final String code = codeInput.getText().toString().trim();

            // All four trimmed fields are required; the two empty strings passed to bindMobile
            // fill its third and fourth parameters.
            if (TextUtils.isEmpty(code)
                    || TextUtils.isEmpty(binding_mobile)
                    || TextUtils.isEmpty(username)
                    || TextUtils.isEmpty(password)) {
                PTools.showToast(SdkManager.getActivity(), "账号,密码,手机号,验证码不能为空");
                return;
            }
            ((BindPresenter) presenter).bindMobile(username, password, "", "",
                    binding_mobile, code);
        } else if (id == eyeToggle.getId()) {// 显示or隐藏密码
            if (passwordInput.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eyeToggle.setImageResource(PTools.getResId(SdkManager.getActivity(), "drawable", "p_eye_on"));
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eyeToggle.setImageResource(PTools.getResId(SdkManager.getActivity(), "drawable", "p_eye_off"));
            }
            passwordInput.setSelection(passwordInput.length());

        } else if (id == resendCodeText.getId()) {// 发送短信验证码按钮
            final String pNumber = mobileInput.getText().toString().trim();

            // Starts the countdown and disables the resend text before requesting the code; an
            // invalid number, or a timer already nulled by dismiss, only shows a toast.
            if (countDownTimer != null && PTools.checkPhoneNumber(pNumber)) {
                countDownTimer.start();// 计时器开始计时
                resendCodeText.setEnabled(false);
                ((BindPresenter) presenter).sendCode(pNumber);

            } else {
                PTools.showToast(SdkManager.getActivity(), "请输入正确的手机号");
            }
        } else if (id == dropDownButton.getId()) {

        } else if (id == closeButton.getId()) {
            // Dismisses first and then reports the cancel through onBack.
            this.dismiss();
            onBack();
        } else if (id == backLayout.getId()) {
            // Leaves for the one-key rebate binding screen, passing the same listener so the
            // outcome still reaches the original caller.
            this.dismiss();
            SdkManager.getInstance().showOneKeyBindingRebate(bindCallListener);
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Restores the resend text and nulls the timer, so onComplete and resend taps after
        // closing skip it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
            countDownTimer = null;
        }
    }

    public void setBindCallListener(PBindCallListener bindCallListener) {
        this.bindCallListener = bindCallListener;
    }

    @Override
    public String getLayoutName() {
        return "p_binding_rebate";
    }

    public MessageCallback getViewContract() {
        return this;
    }
}
