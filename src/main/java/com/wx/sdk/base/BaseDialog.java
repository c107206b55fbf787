/*
 * Base for the SDK's presenter-backed dialogs. Construction builds a PBaseDialog on SdkManager's
 * activity, wires the title bar, help icon, logo and back key, creates the presenter and view and
 * attaches them, then calls the subclass hooks initViews and bindListeners. It also implements the
 * BaseView login callbacks: handleLoginSuccess saves the user, then goes to onAuthenticated when
 * the server data carries an id card or to onLoginSuccess otherwise. Both paths end by reporting
 * to SdkManager's login listener and dismissing. serverData is set by these callbacks and read
 * later by the certification-cancel path.
 */
package com.wx.sdk.base;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.sdk.callback.PAuthenticationCallListener;
import com.wx.sdk.callback.PLoginListener;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.utils.PAlertManager;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;

public abstract class BaseDialog<V extends BaseView, P extends BasePresenter<V>> implements BaseView {

    /**
     * Null until built with a registered activity, and set back to null by dismiss.
     */
    protected PBaseDialog dialog = null;
    protected P presenter;
    private V view;
    private LinearLayout titleLayout;
    protected View helpView;
    /**
     * Latest server data from the login callbacks; onAuthenticationCancel reads it to apply infant
     * data.
     */
    private ServerData serverData;

    public BaseDialog() {
        // Because this runs in the constructor, subclass fields set by initializers or by the
        // subclass constructor are not yet assigned when the abstract hooks run.
        initDialog();
    }

    /**
     * Builds the dialog and runs the hooks. Each step is guarded, so a repeated call keeps the
     * dialog, presenter and view and only binds the views and listeners again.
     */
    protected void initDialog() {
        // With no registered activity the dialog stays null. show() and dismiss() then skip
        // it, but the presenter and view are still created.
        if (dialog == null && SdkManager.getActivity() != null) {
            dialog = PTools.getThisDialog(SdkManager.getActivity(), getLayoutName(), getDialogTag());
            titleLayout = (LinearLayout) dialog.findView("p_title_ll");
            if (titleLayout != null) {
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first also releases the presenter before onBack runs.
                        dismiss();
                        onBack();
                    }
                });
            }
            helpView = dialog.findView("p_iv_help");
            if (helpView != null) {
                helpView.setVisibility(showHelp() ? View.VISIBLE : View.GONE);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHelpClick();
                    }
                });
            }
            // A long press shows a fixed text as a toast; returning false leaves the event
            // unconsumed.
            ImageView iconView = (ImageView) dialog.findView("p_logo_l");
            if (iconView != null) {
                iconView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            PTools.showToast(SdkManager.getActivity(), "8.0.3");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    }
                });
            }
            TextView titleView = (TextView) dialog.findView("p_title_tv");
            if (titleView != null) {
                titleView.setText(getTitle());
            }
            dialog.findView("p_divider");
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    // The back key is consumed, so the dialog closes only through onRelease.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        // Only ACTION_UP calls onRelease, so one press runs it once even though
                        // both key events are consumed.
                        onRelease();
                    }
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (view == null) {
            view = createView();
        }
        // If createPresenter or createView returns null, nothing is attached and initialisation
        // goes on.
        if (presenter != null && view != null) {
            presenter.attachView(view);
        }

        // initViews always runs before bindListeners.
        initViews();

        bindListeners();
    }

    /**
     * The presenter is never recreated, so after dismiss() this instance cannot be reused.
     */
    private void releasePresenter() {
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    public void show() {
        // Does nothing once dismiss has cleared the dialog, and onShown runs only when the dialog
        // was actually shown.
        if (dialog != null && SdkManager.getActivity() != null) {
            dialog.show();
            onShown();
        }
    }

    public void dismiss() {
        try {
            // The presenter is released even when the dialog cannot be dismissed, and any
            // exception here is swallowed.
            releasePresenter();
            // With no registered activity, the dialog is neither dismissed nor cleared.
            if (dialog != null && SdkManager.getActivity() != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ex) {

        }
    }

    protected void hideTitle() {
        if (titleLayout != null) {
            titleLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAuthenticated(final UserInfo userInfo) {
        // Stores both agreement flags, sets needIdCardAuth to true and passes the user's uid and
        // id card to certification.
        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_AGREED", true);
        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_CHECK_SELF", false);
        SdkManager.needIdCardAuth = true;
        // Success and cancel both report userInfo's entity to the login listener; cancel first
        // applies serverData's infant data and shows its notice.
        SdkManager.getInstance().certification(userInfo.getUid(), userInfo.getIdcard(), new PAuthenticationCallListener() {
            @Override
            public void onAuthenticationSucceed(String message) {
                PLoginListener loginListener = SdkManager.getLoginListener();
                if (loginListener != null) {
                    if (userInfo != null) {
                        loginListener.onLoginSuccess(userInfo.getUserEntity());
                    }
                }
            }

            @Override
            public void onAuthenticationCancel() {
                if (serverData != null) {
                    SdkManager.getInstance().handleInfant(serverData.getInfant());
                    if (serverData.getInfant() != null) {
                        showMessage(serverData.getInfant().getNotice());
                    }
                }
                PLoginListener loginListener = SdkManager.getLoginListener();
                if (loginListener != null) {
                    if (userInfo != null) {
                        loginListener.onLoginSuccess(userInfo.getUserEntity());
                    }
                }
            }
        });
        // Runs as soon as certification is started, without waiting for its callback, so the
        // presenter is already released when the callback arrives.
        dismiss();
    }

    @Override
    public void showMessage(String message) {
        if (SdkManager.getActivity() != null && !TextUtils.isEmpty(message)) {
            PAlertManager.showMessageOK(SdkManager.getActivity(), message, null);
        }
    }

    @Override
    public void onLoginSuccess(ServerData serverData) {
        this.serverData = serverData;
        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_AGREED", true);
        SPutils.getUtils(SdkManager.getActivity()).putBoolean("SP_WX_CHECK_SELF", false);
        PLoginListener loginListener = SdkManager.getLoginListener();
        if (loginListener != null) {
            loginListener.onLoginSuccess(serverData.getUserEntity());
        }
        dismiss();
        SdkManager.getInstance().loginWithEntity(serverData.getUserEntity(), false);
        SdkManager.getInstance().handleInfant(serverData.getInfant());
        if (serverData.getInfant() != null) {
            showMessage(serverData.getInfant().getNotice());
        }
    }

    @Override
    public void onLoginWithMessage(ServerData serverData, String message) {
        this.serverData = serverData;
        // Closes this dialog before handing the data and message to the server login screen.
        dismiss();
        SdkManager.getInstance().showServerLoginUi(serverData, message);
    }

    @Override
    public void handleLoginSuccess(ServerData serverData) {
        // A null result only logs and returns; no listener is called and the dialog stays open.
        if (serverData == null) {
            Log.i("wx_Point", "handleLoginSuccess... \u767b\u5f55\u5f02\u5e38 userEntity is null");
            return;
        }
        this.serverData = serverData;
        UserDbManager.getInstance().saveUser(serverData.getUserInfo());
        // Example: an id card of null or "" goes straight to onLoginSuccess, while any other value
        // takes the certification path in onAuthenticated.
        if (!TextUtils.isEmpty(serverData.getIdcard())) {
            onAuthenticated(serverData.getUserInfo());
        } else {
            onLoginSuccess(serverData);
        }
    }

    @Override
    public void updateServerData(ServerData serverData) {
        // A null value keeps the previous data.
        if (serverData != null) {
            this.serverData = serverData;
        }
    }

    /**
     * Default tag passed to getThisDialog; subclasses may override it.
     */
    protected String getDialogTag() {
        return "p_dialog";
    }

    protected void onHelpClick(){

    }

    /**
     * Runs after the dialog is shown.
     */
    protected void onShown() {
    }

    /**
     * Back key. By default the dialog is dismissed and onCancel runs; an override decides itself
     * whether the dialog closes.
     */
    protected void onRelease() {
        dismiss();
        onCancel();
    }

    protected void onCancel() {
    }

    /**
     * Title-bar back, run after the dialog is dismissed.
     */
    protected void onBack() {
    }

    /**
     * Defaults to false, so the help icon is hidden.
     */
    protected boolean showHelp(){
        return false;
    }

    protected String getTitle(){
        return "";
    }

    protected abstract P createPresenter();

    protected abstract V createView();

    protected abstract void initViews();

    protected abstract void bindListeners();

    protected abstract String getLayoutName();

}
