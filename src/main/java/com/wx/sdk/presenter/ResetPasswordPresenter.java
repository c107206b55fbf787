/*
 * Requests a password reset for an account and shows the server's message through an InfoCallback
 * view.
 */
package com.wx.sdk.presenter;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback2.InfoCallback;
import com.wx.sdk.model.NoPBean;

public class ResetPasswordPresenter extends BasePresenter<InfoCallback> {
	/**
	 * 重置密码
	 *
	 * @param account 账号
	 */
	public void resetPassword(String account) {
		final InfoCallback view = getView();
		if (view == null) return;

		ApiRequests.resetPassword(account, new PCallBack<NoPBean>() {
			@Override
			public void onSuccess(NoPBean data) {
				onResetPasswordSuccess(data);
			}

			private void onResetPasswordSuccess(NoPBean data){
				// A null response still calls onInfo, with an empty string.
				view.onInfo(data != null ? data.getMsg() : "");
			}
		});
	}

}
