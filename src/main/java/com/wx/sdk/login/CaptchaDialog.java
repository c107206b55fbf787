/*
 * Asks the user to type the code drawn on a captcha image and checks it locally through the
 * `CaptchaUtils` singleton, with no presenter or view. The result goes to the optional
 * `PCaptchaResultListener`. The back button reports `(false, "取消")`. A correct code reports
 * `(true, "成功")`. A wrong code shows a toast, draws a new image and clears the input. Tapping the
 * image draws a new code at any time.
 */
package com.wx.sdk.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback.PCaptchaResultListener;
import com.wx.sdk.utils.CaptchaUtils;

public class CaptchaDialog extends BaseDialog implements View.OnClickListener {

    private ImageView captchaImage;
    private EditText codeInput;
    private View backButton;
    private View okButton;

    @Override
    protected void initViews() {
        hideTitle();
        backButton = dialog.findView("p_title_back");
        captchaImage = (ImageView) dialog.findView("p_iv_captcha");
        // The same singleton draws each image and checks the typed code, so every redraw below
        // goes through that one instance.
        captchaImage.setImageBitmap(CaptchaUtils.getInstance()
                .createBitmap());
        codeInput = (EditText) dialog.findView("p_et_result");
        okButton = dialog.findView("p_bt_ok");
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected BaseView createView() {
        return null;
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        // `onClick` has no branch for the input field, so tapping it does nothing beyond normal
        // focus.
        codeInput.setOnClickListener(this);
        okButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backButton.getId()) {
            dismiss();

            // The dialog is dismissed before the listener hears of the cancel.
            if (resultListener != null) {
                resultListener.onResultCallback(false, "取消");
            }
        } else if (id == okButton.getId()) {
            // The text is trimmed, so input made only of spaces counts as empty and only shows the
            // toast.
            String code = codeInput.getText()
                    .toString()
                    .trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(dialog.getContext(), "不能为空", Toast.LENGTH_SHORT)
                        .show();
            } else {
                boolean checkOk = CaptchaUtils.getInstance()
                        .checkCode(code);
                if (!checkOk) {
                    Toast.makeText(dialog.getContext(), "验证错误，请重新验证", Toast.LENGTH_SHORT)
                            .show();
                    // After a wrong answer, a fresh image and an empty field make the user retry
                    // against a new code.
                    captchaImage.setImageBitmap(CaptchaUtils.getInstance()
                            .createBitmap());
                    codeInput.setText("");
                } else {
                    // With no listener set, a correct code leaves the dialog open and reports
                    // nothing.
                    if (resultListener != null) {
                        dismiss();
                        resultListener.onResultCallback(true, "成功");
                    }
                }
            }
        } else if (id == captchaImage.getId()) {
            captchaImage.setImageBitmap(CaptchaUtils.getInstance()
                    .createBitmap());
        }
    }

    /**
     * This listener is optional, and every use above checks it for null first.
     */
    private PCaptchaResultListener resultListener;

    public void setResultListener(PCaptchaResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected String getLayoutName() {
        return "p_ui_captcha";
    }

    @Override
    protected String getDialogTag() {
        return "p_tip_dialog";
    }

    @Override
    protected void onBack() {
    }
}
