/*
 * Registers an account, saves the new user with the entered password, and routes the ErrorCallback
 * view to the authenticated, login-with-message or plain login path. A failure reports onError
 * with an empty message.
 */
package com.wx.sdk.presenter;

import android.text.TextUtils;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback2.ErrorCallback;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.HttpStatus;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.utils.LogUtils;

public class RegisterPresenter extends BasePresenter<ErrorCallback> {
	/**
	 * 注册账号
	 *
	 * @param account    用户名
	 * @param password   密码
	 */
	public void register(final String account,final String password) {
		final ErrorCallback view = getView();
		if(view == null) return;

		ApiRequests.register(account, password, new PCallBack<ServerData>() {
			@Override
			public void onSuccess(ServerData data){
				onRegisterSuccess(data);
			}

			private void onRegisterSuccess(ServerData data){
				if (data != null) {
					LogUtils.d("Point", "Registration success");

					UserInfo info = data.getUserInfo();
					// The password is set on the UserInfo before saving, whereas LoginPresenter
					// sets it on the ServerData.
					info.setPassword(password);
					UserDbManager.getInstance().saveUser(info);

					if (!TextUtils.isEmpty(data.getIdcard())) {
						view.updateServerData(data);
						view.onAuthenticated(data.getUserInfo());
					} else {
						// isRemind chooses onLoginWithMessage with the "loginUI" tag over plain
						// onLoginSuccess.
						if (data.isRemind()) {
							view.onLoginWithMessage(data, "loginUI");
						} else {
							view.onLoginSuccess(data);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpStatus status) {
				super.onFailure(status);
				// The failure path reads the view again instead of using the captured one, and
				// stops if it is gone.
				ErrorCallback view = getView();
				if (view == null) return;
				view.onError("");
			}
		});
	}
}
