/*
 * Shows a welcome banner at the top of the screen for a returning user and either confirms a login
 * or runs one itself. With autoLogin set, it shows a loading state and after 2 seconds, on the UI
 * thread, asks the WelcomePresenter to log in with the stored credentials. The result arrives at
 * onLoginSuccess, which fades in the greeting, notifies the game's login listener and applies
 * minor-player data. Without autoLogin the greeting shows at once and the dialog closes itself 2
 * seconds after it is shown. The switch link cancels the pending login and logs out, and every
 * dismiss cancels the timer and animations.
 */
package com.wx.sdk.login;

import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback.PLoginListener;
import com.wx.sdk.callback2.LifecycleCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.model.UserEntity;
import com.wx.sdk.presenter.WelcomePresenter;
import com.wx.sdk.utils.PTools;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeUI extends BaseDialog implements View.OnClickListener, LifecycleCallback {

    private TextView greetText;
    private RelativeLayout loadingLayout;
    private RelativeLayout displayLayout;
    private String account = "";
    private RotateAnimation rotateAnim;
    private AlphaAnimation fadeAnim;
    /**
     * Account text shown to the player, masked when it is long enough; account keeps the unmasked
     * value that onDismiss uses for routing.
     */
    private String displayAccount = "";
    private boolean autoLogin = false;
    private TextView accountText;
    private ImageView circleImage;
    private TextView switchText;
    /**
     * Pending auto-login timer; null when none is scheduled or after it was cancelled.
     */
    private Timer timer = null;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected BaseView createView() {
        return getListener();
    }

    @Override
    protected String getLayoutName() {
        return "p_welcome_main";
    }

    public WelcomeUI(final UserEntity userEntity, boolean autoLogin) {
        super();
        this.autoLogin = autoLogin;
        displayAccount = userEntity.getAccount();
        account = userEntity.getAccount();

        try {
            // Keeps the first 3 and last 5 characters, so 12345678901 becomes 123***78901. If
            // masking throws, the full account is shown.
            if (userEntity.getAccount().length() >= 11) {
                displayAccount = userEntity.getAccount().substring(0, 3) + "***" + userEntity.getAccount().substring(userEntity.getAccount().length() - 5);
            }
        } catch (Exception e) {
            displayAccount = userEntity.getAccount();
            e.printStackTrace();
        }
        if (autoLogin) {
            loadingLayout.setVisibility(View.VISIBLE);
            accountText.setText(displayAccount);

            //设置个2秒自动登录
            timer = new Timer();
            // The timer fires on a background thread, so the work is posted to the activity's UI
            // thread; with no activity it is skipped.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (SdkManager.getActivity() == null) {
                        return;
                    }
                    SdkManager.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The login is under way from here, so the switch link is disabled and
                            // hidden. Without a presenter the player is sent to the account screen
                            // instead.
                            switchText.setEnabled(false);
                            switchText.setVisibility(View.INVISIBLE);
                            if (presenter != null) {
                                ((WelcomePresenter) presenter).startWelcome(userEntity.getAccount(), userEntity.getUid(), userEntity.getPassword(), userEntity.getSessionid());
                            } else {
                                SdkManager.getInstance().showAccountUi();
                            }
                        }
                    });
                }
            }, 2000);
        } else {
            displayLayout.setVisibility(View.VISIBLE);
            greetText.setText(displayAccount);
        }

    }

    protected WelcomePresenter newPresenter() {
        return new WelcomePresenter();
    }

    @Override
    protected void initViews() {
        dialog.getWindow().setWindowAnimations(PTools.getResId(SdkManager.getActivity(),
                "style", "p_auto_anim"));
        dialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // LayoutParams.y is in pixels, so the top-anchored window sits 100 px below the top edge.
        lp.y = 100;
        //设置窗口显示
        dialog.getWindow().setAttributes(lp);

        accountText = (TextView) dialog.findView("p_welcome_account");
        switchText = (TextView) dialog.findView("p_welcome_switch");
        loadingLayout = (RelativeLayout) dialog.findView("p_welcome_loading");
        displayLayout = (RelativeLayout) dialog.findView("p_welcome_display");
        greetText = (TextView) dialog.findView("p_welcome_greet");
        circleImage = (ImageView) dialog.findView("p_welcome_circle");
    }

    @Override
    protected void bindListeners() {
        switchText.setOnClickListener(this);
    }

    @Override
    public void onLoginSuccess(final ServerData data) {
        // The greeting fades in from transparent over 800 ms after the loading view is swapped
        // out.
        fadeAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeAnim.setDuration(800);

        loadingLayout.setVisibility(View.GONE);
        displayLayout.setVisibility(View.VISIBLE);
        displayLayout.startAnimation(fadeAnim);
        greetText.setText(displayAccount);

        // Auto-login keeps the greeting up for 1 second before closing. A manual login closes at
        // once, after the login listener has been told.
        if (autoLogin) {
            //显示欢迎登录
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    WelcomeUI.this.dismiss();
                }
            }, 1000);
        }
        PLoginListener listener = SdkManager.getLoginListener();
        if (listener != null) {
            listener.onLoginSuccess(data.getUserEntity());
        }
        if (!autoLogin) {
            dismiss();
        }
        // Minor-player data is always passed on, and a notice is shown only when that data is
        // present.
        SdkManager.getInstance().handleInfant(data.getInfant());
        if(null != data.getInfant()){
            showMessage(data.getInfant().getNotice());
        }
    }

    @Override
    public void onDismiss() {
        // An empty account, or one in phone-number form, goes to one-key mobile login; anything
        // else goes to the account screen.
        if (!TextUtils.isEmpty(account)) {
            if (PTools.checkPhoneNumber(account)) {
                SdkManager.getInstance().oneKeyLogin("MobileRegisterUI");
            } else {
                SdkManager.getInstance().showAccountUi();
            }
        } else {
            SdkManager.getInstance().oneKeyLogin("MobileRegisterUI");
        }
        dismiss();
    }

    @Override
    public void onShow() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The timer and animations are cancelled and cleared, so a later dismiss finds nothing
        // left to cancel and no scheduled login fires after the close.
        super.dismiss();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (rotateAnim != null) {
            rotateAnim.cancel();
            rotateAnim = null;
        }
        if (fadeAnim != null) {
            fadeAnim.cancel();
            fadeAnim = null;
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        // Auto-login closes from onLoginSuccess instead, so only the manual case schedules its own
        // close.
        if (!autoLogin) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    WelcomeUI.this.dismiss();
                }
            }, 2000);
        }
    }

    @Override
    protected void onRelease() {

    }

    protected LifecycleCallback getListener() {
        return this;
    }


    @Override
    public void onClick(View v) {
        //切换帐号
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        SdkManager.getInstance().logout();
        SdkManager.getInstance().setSessionFlag(false);
        SdkManager.getInstance().ensureSwitchesLoaded();
        dismiss();
    }
}
