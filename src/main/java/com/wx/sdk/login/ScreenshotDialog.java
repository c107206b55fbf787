/*
 * Shows an account and password on a card and, on request, saves that card as an image. The save
 * button asks PPermission for write-storage permission with this dialog as the callback. When
 * permission is granted, the card view is drawn to a bitmap and saved with the account; when it is
 * refused, a toast is shown; in both cases the dialog closes. Every call to dismiss, including
 * from the close icon, also notifies an optional PScreenShotUIListener.
 */
package com.wx.sdk.login;

import android.Manifest;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback.PScreenShotUIListener;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.utils.PPermission;
import com.wx.sdk.utils.PTools;

public class ScreenshotDialog extends BaseDialog implements PPermission.PermissionGrant {

    private ImageView closeIcon;
    private Button screenshotButton;
    private TextView accountText;
    private TextView passwordText;
    private PScreenShotUIListener dismissListener;
    private String account;
    private String password;

    /**
     * The texts are filled only if both views already exist. When canCancel is true the close icon
     * is made invisible, which keeps its space in the layout.
     */
    public ScreenshotDialog(String account, String password, boolean canCancel) {
        this.account = account;
        this.password = password;
        if (null != accountText && null != passwordText) {
            accountText.setText(account);
            passwordText.setText(password);
        }

        if (closeIcon != null && canCancel) {
            closeIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected String getLayoutName() {
        return "p_screenshot_main";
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
    protected void initViews() {
        closeIcon = (ImageView) dialog.findView("p_screenshot_close");
        accountText = (TextView) dialog.findView("p_screenshot_account");
        passwordText = (TextView) dialog.findView("p_screenshot_password");

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        screenshotButton = (Button) dialog.findView("p_screenshot_button");
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPermission.getInstance().requestPermission(SdkManager.getActivity(), ScreenshotDialog.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void onCancel() {

    }

    @Override
    public void onPermissionGranted() {
        // If the dialog's view is gone, nothing is saved and the dialog just closes.
        if (dialog == null) {
            Log.i("wx", "thisDialog is null.");
            this.dismiss();
            return;
        }

        // Only the p_screenshot_rl container is captured, and the account is passed along to
        // saveBitmap with it.
        Bitmap map = PTools.createViewBitMap(dialog.findView("p_screenshot_rl"));

        PTools.saveBitmap(SdkManager.getActivity(), account, map);

        this.dismiss();
    }

    @Override
    public void onPermissionRefuse() {
        PTools.showToast(SdkManager.getActivity(), "权限被拒绝,保存失败");
        this.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener, when one is set, hears about every dismiss, whether it follows a save, a
        // refusal or the close icon.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(PScreenShotUIListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected String getDialogTag() {
        return "p_tip_dialog";
    }
}
