/*
 * quickLogin binds an email to an account through ApiRequests.bindEmail. On success it stores the
 * returned uid, the account and the caller's password in shared preferences and the user database,
 * then reports login to an SdkCallback view.
 */
package com.wx.sdk.presenter;

import android.text.TextUtils;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback2.SdkCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.utils.SPutils;

public class QuickLoginPresenter extends BasePresenter<SdkCallback> {

	public void quickLogin(final String email, final String account, final
		String password) {
		// The view is captured once here, and the success callback uses this reference rather than
		// a fresh getView().
		final SdkCallback view = getView();
		if (view == null) return;
		ApiRequests.bindEmail(email, account, password, new PCallBack<ServerData>() {
			@Override
			public void onSuccess(ServerData data) {
				onQuickLoginSuccess(data);
			}

			private void onQuickLoginSuccess(ServerData data) {
				if (data != null) {
					// The password comes from the caller, not the response, so SP_WX_QUICKLY_PWD
					// holds the value that was passed in.
					data.setPassword(password);
					SPutils.getUtils(SdkManager
							.getActivity()).putString("SP_WX_QUICKLY_UID", data.getUid());
					SPutils.getUtils(SdkManager
							.getActivity()).putString("SP_WX_QUICKLY_ACCOUNT", data.getAccount());
					SPutils.getUtils(SdkManager
							.getActivity()).putString("SP_WX_QUICKLY_PWD", data.getPassword());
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
