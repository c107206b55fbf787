/*
 * Asks the server for a payment URL for an order and pay type, and passes the result, carrying the
 * order id, to a PayCallback view.
 */
package com.wx.sdk.presenter;

import android.text.TextUtils;

import com.wx.sdk.api.ApiRequests;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.callback2.PayCallback;
import com.wx.sdk.model.PayResult;
import com.wx.sdk.utils.LogUtils;

public class PayUrlPresenter extends BasePresenter<PayCallback> {
	/**
	 * 创建订单地址
	 *
	 * @param order_id  订单id
	 * @param type 支付类型
	 */
	public void createPayUrl(final String order_id, final String type) {
		if(getView() == null) return;
		// A missing order id or type ends the flow with onComplete and sends no request.
		if (TextUtils.isEmpty(order_id) || TextUtils.isEmpty(type)) {
			getView().onComplete();
		}else{
			LogUtils.d("Point", "Create url start");
			ApiRequests.getPayUrl(order_id, type, new PCallBack<PayResult>() {
				@Override
				public void onSuccess(PayResult data){
					onPayUrlSuccess(data);
				}

				private void onPayUrlSuccess(PayResult data) {
					if (data == null || getView() == null) return;
					// The order id from the request is copied onto the result before it reaches
					// the view.
					data.setOrder_id(order_id);
					getView().onPayResult(data);
				}
			});
		}
	}
}
