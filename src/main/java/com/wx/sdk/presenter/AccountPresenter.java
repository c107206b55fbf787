/*
 * Runs the account requests behind the login screens and reports results to a ServerDataCallback
 * view. startSession resumes a session by uid and session id, login sends account and password,
 * and guestLogin first fetches generated guest credentials and then registers them through the
 * private register. Successful login and register attach the entered password to the returned
 * ServerData; email accounts and registered guests are saved to UserDbManager. Failures and
 * transport errors in login and the guest path end in onCancel so the view can leave its waiting
 * state.
 */
package com.wx.sdk.presenter;

import android.text.TextUtils;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback2.ServerDataCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.GuestStatus;
import com.wx.sdk.model.HttpStatus;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;
import okhttp3.Request;

public class AccountPresenter extends BasePresenter<ServerDataCallback> {


    /**
     * Sends an empty password with the uid and session id; success goes straight to
     * handleLoginSuccess if a view is still attached.
     */
    public void startSession(String account, String uid, String sessionid) {
        LogUtils.d("Point", "session start");
        ApiRequests.login(account, "", uid, sessionid, new PCallBack<ServerData>() {
            @Override
            public void onSuccess(final ServerData data) {
                handleServerData(data);
            }
            public void handleServerData(ServerData serverData) {
                if (getView() != null) {
                    getView().handleLoginSuccess(serverData);
                }
            }
            @Override
            public void onFailure(HttpStatus httpStatus) {
                super.onFailure(httpStatus);
                final ServerDataCallback view = getView();
                if (view == null) {
                    return;
                }
                // onComplete runs only when the failure carries no data or an error code below
                // 4000, e.g. 3999 completes while 4001 leaves the view as it is.
                if (httpStatus.getData() == null || httpStatus.getData().getErrorcode() < 4000) {
                    view.onComplete();
                }

            }
        });
    }

    /**
     * 登录
     */
    public void login(final String account, final String password) {
        // The view is captured once here and used by every callback below, even if the presenter
        // loses its view before the response arrives.
        final ServerDataCallback view = getView();
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            PTools.showToast(SdkManager.getActivity(), "账号或密码不能为空");
            return;
        }
        LogUtils.d("Point", "Login start");//开始登录
        ApiRequests.login(account, password, "", "",
                new PCallBack<ServerData>() {
                    @Override
                    public void onSuccess(final ServerData data) {
                        handleServerData(data);
                    }
                    public void handleServerData(ServerData serverData) {
                        // A null response is treated like a cancel. Accounts containing @ are
                        // stored and finish login at once; all others go to onServerData for the
                        // next step.
                        if (serverData != null) {
                            LogUtils.d("Point", "Login success");//登录成功
                            serverData.setPassword(password);
                            if(serverData.getAccount().contains("@")){//邮箱账号直接登录
                                //更新数据库数据
                                UserDbManager.getInstance().saveUser(serverData.getUserInfo());
                                view.handleLoginSuccess(serverData);
                            }else{
                                view.onServerData(serverData);
                            }

                        } else {
                            view.onCancel();
                        }
                    }

                    @Override
                    public void onFailure(HttpStatus httpStatus) {
                        super.onFailure(httpStatus);
                        // Server failures and transport errors both end in onCancel.
                        view.onCancel();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        super.onError(request, e);
                        view.onCancel();
                    }
                }
        );
    }

    /**
     * Only reached from guestLogin with server-generated credentials.
     */
    private void register(String account, String password) {
        final ServerDataCallback view = getView();
        if (view == null) {
            return;
        }
        ApiRequests.register(account, password, new PCallBack<ServerData>() {
            @Override
            public void onSuccess(final ServerData data) {
                handleServerData(data);
            }

            public void handleServerData(ServerData serverData) {
                // On success the uid, account and password are kept in preferences under the
                // SP_WX_QUICKLY keys and saved to the user database before onServerData; a null
                // response sends no callback to the view.
                if (serverData != null) {
                    LogUtils.d("Point", "Registration success");//注册成功
                    serverData.setPassword(password);
                    SPutils.getUtils(SdkManager.getActivity()).putString("SP_WX_QUICKLY_UID", serverData.getUid());
                    SPutils.getUtils(SdkManager.getActivity()).putString("SP_WX_QUICKLY_ACCOUNT", serverData.getAccount());
                    SPutils.getUtils(SdkManager.getActivity()).putString("SP_WX_QUICKLY_PWD", serverData.getPassword());
                    //更新数据库数据
                    UserDbManager.getInstance().saveUser(serverData.getUserInfo());
                    view.onServerData(serverData);
                }
            }

            @Override
            public void onFailure(HttpStatus httpStatus) {
                super.onFailure(httpStatus);
                view.onCancel();
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                view.onCancel();
            }
        });
    }

    /**
     * 游客登录
     */
    public void guestLogin() {
        final ServerDataCallback view = getView();
        if (view == null) {
            return;
        }
        ApiRequests.getGuestAccount(new PCallBack<GuestStatus>() {
            @Override
            public void onSuccess(final GuestStatus data) {
                handleGuestStatus(data);
            }
            public void handleGuestStatus(GuestStatus guestStatus) {
                // A null guest account stops the flow without calling the view; otherwise
                // registration continues with the received credentials.
                if (guestStatus != null) {
                    register(guestStatus.getAccount(), guestStatus.getPassword());
                }
            }

            @Override
            public void onFailure(HttpStatus httpStatus) {
                super.onFailure(httpStatus);
                // Failing to get guest credentials cancels just as a failed login does.
                view.onCancel();
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                view.onCancel();
            }
        });
    }

}
