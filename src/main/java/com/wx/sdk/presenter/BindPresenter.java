/*
 * Handles phone binding: it asks for an SMS code, then binds a phone number to an account or
 * third-party session, saves the returned user and reports to a MessageCallback view. Each method
 * returns early when no view is attached, and the callbacks check getView() again before
 * reporting.
 */
package com.wx.sdk.presenter;

import android.text.TextUtils;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback2.MessageCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.HttpStatus;
import com.wx.sdk.model.Message;
import com.wx.sdk.model.ServerData;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.SPutils;

public class BindPresenter extends BasePresenter<MessageCallback> {

	public void sendCode(final String mobile) {
		LogUtils.d("Point", "Send code start");
		if(getView() == null) return;

		// On success a non-null server message is forwarded to the view; on failure the default
		// handling runs and then onComplete is called.
		ApiRequests.sendMobileCode(mobile, "fbind", new PCallBack<Message>() {
			@Override
			public void onSuccess(Message data){
				onCodeSent(data);
			}

			private void onCodeSent(Message msg){
				if (msg != null && getView() != null) {
					LogUtils.d("Point", "Send code success");
					getView().onMessage(msg);
				}
			}

			@Override
			public void onFailure(HttpStatus status) {
				// PCallBack's default failure handling runs first, then the view is told the
				// request is complete.
				super.onFailure(status);
				if (getView() != null) getView().onComplete();
			}
		});
	}

	/**
	 * 绑定游戏账号
	 */
	public void bindAccount(final String account, final String password, final
				String mobile, final String code) {
		LogUtils.d("Point", "Bindings start");
		if (getView() == null) return;

		// Empty uid and session make this an account-and-password bind; bindMobile below uses the
		// same API call with third-party ids.
		ApiRequests.bindMobile(account, password, "", "", mobile, code, new
				PCallBack<ServerData>() {

			@Override
			public void onSuccess(ServerData data){
				onBindAccountSuccess(data);
			}

			private void onBindAccountSuccess(ServerData data) {
				if (data != null) {
					LogUtils.d("Point", "Binding success");
					// When the bound uid equals the one stored under SP_WX_TOURIST_UID_NO_PHONE
					// (compared after trimming), it is also written to SP_WX_TOURIST_UID. A
					// missing entry reads as "" and cannot match a non-blank uid.
					if (SPutils.getUtils(SdkManager
							.getActivity()).getString
							("SP_WX_TOURIST_UID_NO_PHONE", "").trim
							().equals(data.getUid().trim())) {
						SPutils.getUtils(SdkManager
								.getActivity()).putString("SP_WX_TOURIST_UID", data.getUid());
					}
					// The phone number becomes the saved account name, and the user is marked as
					// phone-bound before saving.
					data.setAccount(mobile);
					data.setIsmobile(true);
					// The user is saved even if the view has gone; only the view notification is
					// skipped.
					UserDbManager.getInstance().saveUser(data.getUserInfo());
					if (getView() == null) return;
					// A non-empty idcard takes the authenticated path, and an empty one takes
					// plain login success.
					if (!TextUtils.isEmpty(data.getIdcard())) {
						getView().updateServerData(data);
						getView().onAuthenticated(data.getUserInfo());
					} else {
						getView().onLoginSuccess(data);
					}
				}
			}
		});
	}

	/**
	 * 绑定手机号码
	 *
	 * @param account   账号
	 * @param password  密码
	 * @param mobile    手机
	 * @param code      验证码

	 */
	public void bindMobile(final String account, final String password, final
				String uid, final String session, final String mobile,
				final String code) {
		LogUtils.d("Point", "Bindings start");
		if (getView() == null) return;

		// Unlike bindAccount, this keeps the account name, makes the result SdkManager's current
		// user and reports onMobileBound with the uid.
		ApiRequests.bindMobile(account, password, uid, session, mobile, code, new
				PCallBack<ServerData>() {
			@Override
			public void onSuccess(ServerData data){
				onBindMobileSuccess(data);
			}

			private void onBindMobileSuccess(ServerData data) {
				if (data != null) {
					LogUtils.d("Point", "Binding success");
					if (SPutils.getUtils(SdkManager
							.getActivity()).getString
							("SP_WX_TOURIST_UID_NO_PHONE", "").trim
							().equals(data.getUid().trim())) {
						SPutils.getUtils(SdkManager
								.getActivity()).putString("SP_WX_TOURIST_UID", data.getUid());
					}
					data.setIsmobile(true);
					SdkManager.setUserInfo(data.getUserInfo());
					UserDbManager.getInstance().saveUser(data.getUserInfo());
					if (getView() != null) getView().onMobileBound(data.getUid());
				}
			}

		});
	}

}
