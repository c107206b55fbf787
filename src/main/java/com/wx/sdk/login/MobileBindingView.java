/*
 * Dialog that binds a phone number to an account: the user enters or picks an account, password,
 * mobile number and SMS code, and the submit button passes them to BindPresenter.bindAccount,
 * after a captcha when uiType is bindingUI. A 60-second CountDownTimer locks the resend text after
 * a code is requested; onComplete from the presenter and dismiss both stop it early and restore
 * the text. uiType also decides which fields are locked and where the back action leads, and the
 * dropdown lists accounts from UserDbManager in a popup placed on popupAnchor.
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
import com.wx.sdk.callback.PCaptchaResultListener;
import com.wx.sdk.callback.PPopCallBack;
import com.wx.sdk.callback2.MessageCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.custom.UserListPopup;
import com.wx.sdk.model.Message;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.presenter.BindPresenter;
import com.wx.sdk.utils.PAlertManager;
import com.wx.sdk.utils.PTools;

import java.util.List;

public class MobileBindingView extends BaseDialog implements View.OnClickListener, MessageCallback {
    private EditText mobileInput;
    private EditText codeInput;
    private TextView resendCodeText;
    private Button submitButton;

    private ServerData serverData;

    /**
     * Screen that opened this dialog; compared against fixed strings such as loginUI, payUI and
     * bindingUI in the constructor, onBack and onClick.
     */
    private String uiType;
    private ImageView eyeToggle;
    private EditText passwordInput;
    /**
     * Account last chosen for prefill; a getIstemp value of "3" marks a temporary account whose
     * stored password is filled in and locked.
     */
    private UserInfo currentUser;
    private EditText usernameInput;
    private ImageView dropDownButton;
    private RelativeLayout bindingLayout;
    // 弹窗用于定位
    private RelativeLayout popupAnchor;
    // 倒计时器,用于验证码倒计时
    private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {

        // Ticks once a second over 60 s; the label shows whole seconds left by integer division,
        // e.g. 45800 ms left shows 45.
        @Override
        public void onTick(long millisUntilFinished) {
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

    /**
     * Prefills from the first stored user only when login is not blocked, the stored list is
     * non-empty and usernameInput is already set; a temporary account gets its password filled and
     * locked, and the listed login-related ui types lock the username and hide the dropdown
     * because the account is fixed there.
     */
    public MobileBindingView(ServerData serverData, String uiType) {
        this.serverData = serverData;
        this.uiType = uiType;
        final List<UserInfo> userList = UserDbManager.getInstance().getUserList();
        if ((!SdkManager.getInstance().isLoginBlocked) && userList != null && userList.size() > 0) {
            if (usernameInput != null) {
                currentUser = userList.get(0);
                if ("3".equals(currentUser.getIstemp())) {//临时账号
                    eyeToggle.setVisibility(View.INVISIBLE);
                    passwordInput.setText(currentUser.getPassword());
                    passwordInput.setEnabled(false);
                    usernameInput.setEnabled(false);
                }
                if ("oneKeyUI".equals(uiType) || "payUI".equals(uiType) || "switchUI".equals(uiType) || "loginUI".equals(uiType) || "mobileUI".equals(uiType)) {
                    dropDownButton.setVisibility(View.INVISIBLE);
                    usernameInput.setEnabled(false);
                }
                usernameInput.setText(currentUser.getAccount());
            }
        }
    }

    public BindPresenter newPresenter() {
        return new BindPresenter();
    }

    @Override
    public void initViews() {
        mobileInput = (EditText) dialog.findView("p_binding_mobile_number");
        eyeToggle = (ImageView) dialog.findView("p_binding_eye");
        passwordInput = (EditText) dialog.findView("p_binding_pwd_et");
        resendCodeText = (TextView) dialog.findView("p_binding_again");
        codeInput = (EditText) dialog.findView("p_binding_code_et");
        submitButton = (Button) dialog.findView("p_binding_button");
        dropDownButton = (ImageView) dialog.findView("p_binding_drop_down");
        // While login is blocked the account list cannot be opened, matching the constructor,
        // which skips prefill in that state.
        if(SdkManager.getInstance().isLoginBlocked){
            dropDownButton.setVisibility(View.GONE);
        }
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
    }

    /**
     * 处理返回事件
     */
    @Override
    protected void onBack() {
        // Login-related types return to the server login screen with the same data, bindingUI
        // returns to the account screen, and any other type such as payUI shows nothing on back.
        if ("oneKeyUI".equals(uiType) || "switchUI".equals(uiType) || "loginUI".equals(uiType) || "mobileUI".equals(uiType)) {
            SdkManager.getInstance().showServerLoginUi(serverData, uiType);
        } else if ("bindingUI".equals(uiType)) {
            SdkManager.getInstance().showAccountUi();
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
        // The timer is null once dismiss has run, so a completion arriving after closing does
        // nothing.
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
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

            // All four fields are trimmed and required; any blank one stops submission with a
            // single combined toast.
            if (TextUtils.isEmpty(code)
                    || TextUtils.isEmpty(binding_mobile)
                    || TextUtils.isEmpty(username)
                    || TextUtils.isEmpty(password)) {
                PTools.showToast(SdkManager.getActivity(), "账号,密码,手机号,验证码不能为空");
                return;
            }
            // From the binding screen the request is sent only after the captcha listener reports
            // success; a failed captcha sends nothing and shows nothing here.
            if ("bindingUI".equals(uiType)) {
                SdkManager.getInstance().showCaptcha(new PCaptchaResultListener() {
                    @Override
                    public void onResultCallback(boolean result, String msg) {
                        if (result) {
                            if (presenter != null) {
                                ((BindPresenter) presenter).bindAccount(username, password, binding_mobile, code);
                            }
                        }
                    }

                });
            } else {
                if (presenter != null) {
                    ((BindPresenter) presenter).bindAccount(username, password, binding_mobile, code);
                }
            }

        } else if (id == eyeToggle.getId()) {// 显示or隐藏密码
            // Any input type other than exactly the visible-password variation counts as hidden,
            // so the first tap reveals the text; hiding restores the class-text plus password
            // flags.
            if (passwordInput.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eyeToggle.setImageResource(PTools.getResId(SdkManager.getActivity(), "drawable", "p_eye_on"));
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eyeToggle.setImageResource(PTools.getResId(SdkManager.getActivity(), "drawable", "p_eye_off"));
            }
            // Moves the cursor back to the end of the password after the input type change.
            passwordInput.setSelection(passwordInput.length());

        } else if (id == resendCodeText.getId()) {// 发送短信验证码按钮
            final String pNumber = mobileInput.getText().toString().trim();

            // The timer starts and the resend text is disabled before the code request goes out,
            // so no second request can be fired during the countdown; after dismiss the null timer
            // sends every tap to the invalid-number toast.
            if (countDownTimer != null && PTools.checkPhoneNumber(pNumber)) {
                countDownTimer.start();// 计时器开始计时
                resendCodeText.setEnabled(false);
                ((BindPresenter) presenter).sendCode(pNumber);

            } else {
                PTools.showToast(SdkManager.getActivity(), "请输入正确的手机号");
            }
        } else if (id == dropDownButton.getId()) {
            // The list is read again on each open so newly saved accounts appear, and the popup
            // takes the anchor's width.
            final List<UserInfo> userList = UserDbManager.getInstance().getUserList();
            UserListPopup.getInstance(SdkManager.getActivity())
                    .setUserList(userList)
                    .setWidth(popupAnchor.getWidth())
                    .setPopCallBack(new PPopCallBack() {
                        @Override
                        public void onClick(UserInfo userInfo) {
                            currentUser = userInfo;
                            // Choosing a temporary account fills and locks its stored password and
                            // the username; choosing any other clears the password and unlocks
                            // both fields so the user types it.
                            if ("3".equals(currentUser.getIstemp())) {//临时账号
                                eyeToggle.setVisibility(View.INVISIBLE);
                                passwordInput.setText(currentUser.getPassword());
                                passwordInput.setEnabled(false);
                                usernameInput.setEnabled(false);
                            } else {
                                eyeToggle.setVisibility(View.VISIBLE);
                                passwordInput.setText(null);
                                passwordInput.setEnabled(true);
                                usernameInput.setEnabled(true);
                            }
                            dropDownButton.setRotation(360);
                            usernameInput.setText(userInfo.getAccount());
                            usernameInput.setSelection(usernameInput.length());
                        }
                    }).show(popupAnchor);

        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling, restoring the label and then nulling the timer makes later onComplete calls
        // and resend taps skip it; the shared user list popup is closed as well so it does not
        // stay open after the dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
            countDownTimer = null;
        }
        UserListPopup.getInstance(SdkManager.getActivity()).dismiss();
    }

    @Override
    public void onMobileBound(String uid) {

    }

    @Override
    protected String getTitle() {
        return "绑定手机";
    }

    @Override
    public String getLayoutName() {
        return "p_binding_mobile";
    }


    public MessageCallback getViewContract() {
        return this;
    }

}
