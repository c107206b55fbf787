/*
 * Runs account-and-password login: it checks the input, calls ApiRequests.login with empty
 * third-party ids, saves the returned user and routes the view to the authenticated or plain login
 * path.
 */
package com.wx.sdk.presenter;

import android.text.TextUtils;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback2.LoginView;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PTools;

public class LoginPresenter extends BasePresenter<LoginView> {
	/**
	 * 游戏账号登录
	 *
	 * @param account  账号
	 * @param password 密码
	 * @param isSaveUserInfo 是否保存密码
	 */
	public void login(final String account, final String password, final boolean isSaveUserInfo ) {
		if(getView() == null) return;
		// An empty account or password shows a localized toast from the named string resource, and
		// no request is sent.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			PTools.showToast(SdkManager.getActivity(),
					PTools.getResString(SdkManager.getActivity(), "p_c_please_please_input_account_or_password"));
			return;
		}
		LogUtils.d("Point", "Login start");
		ApiRequests.login(account, password, "", "", new PCallBack<ServerData>() {
			@Override
			public void onSuccess(ServerData parseObject) {
				onLoginSuccess(parseObject);
			}

			private void onLoginSuccess(ServerData data) {
				if (data != null) {
					LogUtils.d("Point", "Login success");
					final LoginView view = getView();
					if(view == null) return;
					// When the password should not be kept, the literal "no" is stored in its
					// place.
					if (isSaveUserInfo) {
						data.setPassword(password);
					} else {
						data.setPassword("no");
					}
					// The user is saved before the view is told, so the database already holds the
					// user when either callback runs.
					UserDbManager.getInstance().saveUser(data.getUserInfo());
					if (!TextUtils.isEmpty(data.getIdcard())) {
						view.updateServerData(data);
						view.onAuthenticated(data.getUserInfo());
					} else {
						view.onLoginSuccess(data);
					}
				}
			}
		});
	}
}
