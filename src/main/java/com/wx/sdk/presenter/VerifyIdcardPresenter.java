/*
 * Runs real-name verification: it checks the uid, name and id-number length locally, posts them
 * through ApiRequests.verifyIdcard and reports to a ResultCallback view. On success, minor data in
 * the reply clears the stored idcard, saves the user and passes the data to SdkManager. On
 * failure, error codes of 4000 or more show a dialog that completes the view on OK, and lower
 * codes show a short toast.
 */
package com.wx.sdk.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback2.ResultCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.HttpStatus;
import com.wx.sdk.model.Message;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.utils.PAlertManager;
import com.wx.sdk.utils.PTools;

public class VerifyIdcardPresenter extends BasePresenter<ResultCallback> {

	public void verifyIdcard(final String uid, final String realName,
							 final String idCard) {
		final ResultCallback view = getView();
		if (view == null) return;

		// A missing uid cancels with a fixed message, and no request is sent.
		if (TextUtils.isEmpty(uid)) {
			view.onCancel("\u767b\u5f55\u5931\u8d25,\u8bf7\u91cd\u65b0\u767b\u5f55");
			return;
		}

		// && binds tighter than ||, so this reads as: empty name, or trimmed id length neither 18
		// nor 15. A length of 15 or 18 passes, while 17 fails.
		if (TextUtils.isEmpty(realName) || idCard.trim().length() != 18
				&& idCard.trim().length() != 15) {
			view.onCancel("\u771f\u5b9e\u59d3\u540d\u6216\u4e8c\u4ee3\u8eab\u4efd\u8bc1\u53f7\u7801\u9519\u8bef");
			return;
		}

		ApiRequests.verifyIdcard(uid, realName, idCard, new PCallBack<Message>() {
			@Override
			public void onSuccess(Message data){
				onVerifySuccess(data);
			}

			private void onVerifySuccess(Message data) {
				// The server's msg goes to onError first and then to onVerified, whether or not
				// minor data came back.
				view.onError(data.msg);
				UserInfo infantInfo = SdkManager.getUserInfo();
				// Only when the reply carries minor data and a user is set: the idcard is blanked
				// and the user saved, SdkManager handles the data and its notice is shown.
				if (data.getInfant() != null && infantInfo != null) {
					infantInfo.setIdcard("");
					UserDbManager.getInstance().saveUser
							(infantInfo);
					SdkManager.getInstance().handleInfant(data.getInfant());
					view.showMessage(data.getInfant().getNotice());
				}
				view.onVerified(data.msg);
			}

			@Override
			public void onFailure(HttpStatus status) {
				// This override does not call super.onFailure, and a null status does nothing at
				// all.
				if (status != null) {
					try {
						String message = status.getData().getMsg();
						// Codes of 4000 and above need the dialog to be dismissed, and OK then
						// calls onComplete if a view is still attached; a code such as 3001 only
						// shows a toast.
						if (status.getData().getErrorcode() >= 4000) {
							PAlertManager.showMessageOK(SdkManager
									.getActivity(), message, new
									PAlertManager.onClickListener() {
								@Override
								public void onClick(){
									if (getView() != null) {
										getView().onComplete();
									}
								}
							});
						} else {
							Toast.makeText(SdkManager
									.getActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any exception while reading the status, such as a missing data object,
						// falls back to a generic network toast.
						e.printStackTrace();
						PTools.showToast(SdkManager
								.getActivity(), "\u5f53\u524d\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
					}
				}

			}
		});
	}




}
