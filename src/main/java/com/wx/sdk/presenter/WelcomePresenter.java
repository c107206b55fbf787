/*
 * Runs the automatic login shown on the welcome screen and drives the LifecycleCallback view from
 * the result. Success passes the ServerData to onLoginSuccess; a failure is shown as a toast or as
 * an alert that logs the user out when confirmed, and then the view is dismissed or kept showing
 * depending on the error code; a transport error dismisses it.
 */
package com.wx.sdk.presenter;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback2.LifecycleCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.model.HttpStatus;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PAlertManager;
import okhttp3.Request;

public class WelcomePresenter extends BasePresenter<LifecycleCallback> {

    public void startWelcome(String account, String uid, String password, String sessionid) {
        LogUtils.d("Point", "welcome  start");
        if (getView() == null) {
            return;
        }
        // A null or empty password is sent as an empty string.
        ApiRequests.login(account, TextUtils.isEmpty(password) ? "" : password, uid, sessionid,
                new PCallBack<ServerData>() {
                    @Override
                    public void onSuccess(final ServerData data) {
                        handleServerData(data);
                    }
                    public void handleServerData(ServerData serverData) {
                        if (serverData != null) {
                            LogUtils.d("Point", "welcome success");//welcome success
                            if (getView() != null) {
                                getView().onLoginSuccess(serverData);
                            }

                        }
                    }

                    @Override
                    public void onFailure(HttpStatus httpStatus) {
                        String msg = "";
                        boolean isLongMsg = false;
                        // Stays 0 if the failure carries no data, since getData() then throws
                        // before it is set and the exception is caught below, which leads to
                        // onDismiss.
                        int errorcode = 0;
                        try {
                            if (httpStatus != null) {
                                msg = httpStatus.getData().getMsg();
                                isLongMsg = httpStatus.getData().getLongmsg();
                                errorcode = httpStatus.getData().getErrorcode();
                                Log.i("wx_Point", "errorcode:" + errorcode + ";msg:" + msg);
                                // Short messages with codes under 4000 become a toast; long
                                // messages or codes of 4000 and above get an alert whose OK clears
                                // the session flag, logs out and reloads the switches.
                                if (!isLongMsg && errorcode < 4000) {
                                    Toast.makeText(SdkManager.getActivity(), msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    PAlertManager.onClickListener onClickListener = new PAlertManager.onClickListener() {
                                        @Override
                                            public void onClick() {
                                            SdkManager.getInstance().setSessionFlag(false);
                                            SdkManager.getInstance().logout();
                                            SdkManager.getInstance().ensureSwitchesLoaded();
                                        }
                                    };
                                    PAlertManager.showMessageOK(SdkManager.getActivity(), msg, onClickListener);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LifecycleCallback view = getView();
                        if (view != null) {
                            // Codes below 4000 dismiss the view and 4000 and above keep it shown
                            // behind the alert, e.g. 4002 shows while 0 dismisses.
                            if (errorcode < 4000) {
                                view.onDismiss();
                            } else {
                                view.onShow();
                            }

                        }

                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // Transport errors always dismiss the view after the base handling.
                        super.onError(request, e);
                        LifecycleCallback view = getView();
                        if (view != null) {
                            view.onDismiss();
                        }
                    }

                    // Overridden with empty bodies, so the base class hooks before the request and
                    // on completion do nothing for this request.
                    @Override
                    public void onRequestBefore() {

                    }

                    @Override
                    public void onComplete() {

                    }
                }
        );
    }

}
