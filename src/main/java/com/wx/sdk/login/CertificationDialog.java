/*
 * Collects a real name and an ID number and, once the agreement box is ticked, passes them with
 * the user id to `VerifyIdcardPresenter`. The presenter reports back through the `ResultCallback`
 * methods this dialog implements: errors and cancels show a toast, success closes the dialog and
 * tells `authListener`, and `onComplete` may log the user out before closing. While the dialog is
 * shown, SdkManager's `isPaused` is true, and `dismiss` clears it. The back button closes the
 * dialog and reports a cancel when a listener and a user id exist.
 */
package com.wx.sdk.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback.PAuthenticationCallListener;
import com.wx.sdk.callback2.ResultCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.presenter.VerifyIdcardPresenter;
import com.wx.sdk.utils.PTools;

public class CertificationDialog extends BaseDialog implements View.OnClickListener, ResultCallback {

    private EditText nameInput, codeInput;
    private Button submitButton;
    private LinearLayout agreeLayout;
    private CheckBox agreeCheckBox;
    private TextView protocolText;
    private TextView tipsText;
    private ImageView backButton;
    private boolean noBackButton;

    /**
     * The presenter is the ID verification presenter, and the view is this dialog.
     */
    protected BasePresenter providePresenter() {
        return createPresenter();
    }

    protected BaseView provideView() {
        return createView();
    }

    private String userId;

    /**
     * A `flag` of exactly "0" marks the dialog as having no back button. Any other value,
     * including null, leaves the button alone.
     */
    public CertificationDialog(String userId, String flag) {
        this.userId = userId;
        noBackButton = "0".equals(flag);
        // The back button is hidden here only if `initViews` has already looked it up.
        if (noBackButton && backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    protected VerifyIdcardPresenter createPresenter() {
        return new VerifyIdcardPresenter();
    }

    @Override
    protected void initViews() {
        tipsText = (TextView) dialog.findView("p_tv_cer_tips");

        nameInput = (EditText) dialog.findView("p_certification_name");
        codeInput = (EditText) dialog.findView("p_certification_code");

        submitButton = (Button) dialog.findView("p_certification_button");
        agreeLayout = (LinearLayout) dialog.findView("p_certification_agree");
        agreeCheckBox = (CheckBox) dialog.findView("p_certification_cb");
        protocolText = (TextView) dialog.findView("p_certification_protocol");

        backButton = (ImageView) dialog.findView("p_title_back");
    }

    @Override
    protected void bindListeners() {
        submitButton.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == submitButton.getId()) {
            // An unticked box only shows the prompt, through `onCancel`, which just shows a toast.
            if (!agreeCheckBox.isChecked()) {
                onCancel("请阅读并同意《注册服务协议》");
            } else {
                String name = nameInput.getText()
                        .toString()
                        .trim();
                String code = codeInput.getText()
                        .toString()
                        .trim();
                // Name and code are sent trimmed but otherwise unchecked. With no presenter or an
                // empty user id, the tap does nothing.
                if (presenter != null && !TextUtils.isEmpty(userId)) {
                    ((VerifyIdcardPresenter) presenter).verifyIdcard(userId, name, code);
                }
            }
        } else if (id == agreeLayout.getId()) {
            // Tapping anywhere on the agreement row flips the box, so the row works as a larger
            // target for the checkbox.
            if (agreeCheckBox.isChecked()) {
                agreeCheckBox.setChecked(false);
            } else {
                agreeCheckBox.setChecked(true);
            }
        } else if (id == protocolText.getId()) {
            try {
                // Opens the pay URL followed by "/idcard.html". Any exception is printed and the
                // dialog stays open.
                SdkManager.getInstance().openUrl(SdkManager.getPayUrl() + "/idcard.html");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == backButton.getId()) {
            // The cancel is reported only when a listener exists and a user id is set, but the
            // dialog closes in every case.
            if (authListener != null && !TextUtils.isEmpty(userId)) {
                authListener.onAuthenticationCancel();
            }
            dismiss();
        }
    }

    @Override
    public void onError(String msg) {
        PTools.showToast(SdkManager.getActivity(), msg);
    }

    @Override
    public void show() {
        super.show();
        // `isPaused` is set after the dialog is shown and cleared after it is dismissed.
        SdkManager.getInstance().isPaused = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SdkManager.getInstance().isPaused = false;
    }

    @Override
    public void onCancel(String msg) {
        PTools.showToast(SdkManager.getActivity(), msg);
    }

    /**
     * The server accepted the name and id number: the dialog closes and the listener hears success.
     */
    @Override
    public void onVerified(String msg) {
        dismiss();
        if (authListener != null) {
            authListener.onAuthenticationSucceed(msg);
        }
    }

    /**
     * When there is no logged-in user, or ID authentication was pending, a refusal the user has
     * confirmed clears the pending flag, resets the session, logs out and reloads switches before
     * closing.
     */
    @Override
    public void onComplete() {
        if (SdkManager.getUserInfo() == null || SdkManager.needIdCardAuth) {
            // The pending flag is cleared first, then the session flag and the logout, and
            // switches are reloaded last.
            SdkManager.needIdCardAuth = false;
            SdkManager.getInstance().setSessionFlag(false);
            SdkManager.getInstance().logout();
            SdkManager.getInstance().ensureSwitchesLoaded();
        }
        dismiss();
    }

    /**
     * This listener is optional, and each use checks it for null.
     */
    private PAuthenticationCallListener authListener;

    public void setAuthListener(PAuthenticationCallListener authListener) {
        this.authListener = authListener;
    }

    @Override
    protected String getLayoutName() {
        return "p_certification_main";
    }

    @Override
    protected String getTitle() {
        return PTools.getResString(dialog.getContext(), "p_certification");
    }

    /**
     * Empty text is ignored, and nothing happens before `initViews` has found the tips view.
     */
    public void setTips(String tips) {
        if (tipsText != null && !TextUtils.isEmpty(tips)) {
            tipsText.setText(tips);
        }
    }

    @Override
    protected void onBack() {
    }

    protected ResultCallback createView() {
        return this;
    }
}
