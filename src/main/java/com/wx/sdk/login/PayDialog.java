/*
 * Payment-method chooser that shows a product's name and price from a PayInfo and lists the pay
 * types in a PayTypeModel. For the chosen type it asks a PayUrlPresenter to create a pay URL under
 * the model's order id. The dialog is its own PayCallback: onPayResult closes it and opens the
 * returned URL, while onComplete and cancelling report a failure for the order to the host's
 * PPayListener. Tapping a list row pays straight away, the pay button pays with the adapter's
 * selected position, and pay type 15 skips URL creation and goes to a third-party listener
 * instead.
 */
package com.wx.sdk.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.sdk.base.BaseAdapter;
import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback.PPayListener;
import com.wx.sdk.callback2.PayCallback;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.model.PayInfo;
import com.wx.sdk.model.PayResult;
import com.wx.sdk.model.PayTypeModel;
import com.wx.sdk.presenter.PayUrlPresenter;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;

import java.util.List;

public class PayDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener, PayCallback {

    private View backView;
    private TextView productNameText;
    private TextView priceText;
    private ListView payListView;
    private TextView contactText;

    private PayInfo payInfo = null;
    private PayTypeModel payTypeModel;
    private PayTypeAdapter payTypeAdapter;
    private View payButton;

    /**
     * payTypeModel must not be null because pay_detail is read from it directly. A null payInfo
     * leaves the name and price texts unset. The adapter, and so the list, exists only when
     * pay_detail is not null.
     */
    public PayDialog(PayInfo payInfo, PayTypeModel payTypeModel) {
        this.payInfo = payInfo;
        this.payTypeModel = payTypeModel;
        if (payInfo != null) {
            productNameText.setText(payInfo.getProductName());
            priceText.setText(payInfo.getMoney());
        }
        if (payTypeModel.pay_detail != null) {
            payTypeAdapter = new PayTypeAdapter(SdkManager.getActivity(), payTypeModel.pay_detail);
            payListView.setAdapter(payTypeAdapter);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected BaseView createView() {
        return getPayView();
    }

    /**
     * Factory that can be overridden, used by createPresenter.
     */
    protected PayUrlPresenter newPresenter() {
        return new PayUrlPresenter();
    }

    @Override
    protected String getLayoutName() {
        return "p_pay_main";
    }

    @Override
    protected void initViews() {
        payButton = dialog.findView("p_bt_pay");
        productNameText = (TextView) dialog.findView("p_pay_name");
        priceText = (TextView) dialog.findView("p_pay_price");
        payListView = (ListView) dialog.findView("p_pay_list");
        backView = dialog.findView("p_title_back");
        contactText = (TextView) dialog.findView("p_tv_contact");
        // The contact line appears only when BEAN_SERVICE_QQ holds a non-empty value and is hidden
        // otherwise.
        String serviceQq = SPutils.getUtils(SdkManager.getActivity()).getString("BEAN_SERVICE_QQ", "");
        if (!TextUtils.isEmpty(serviceQq)) {
            contactText.setText("如遇问题可联系QQ:" + serviceQq);
        } else {
            contactText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListeners() {
        payListView.setOnItemClickListener(this);
        backView.setOnClickListener(this);
        // The pay button's listener is set only when the layout lookup found the button.
        if (payButton != null) {
            payButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onCancel() {
        // Cancelling reports a failure to the host with the pay-fail resource message and the
        // order taken from payInfo.
        final PPayListener payListener = SdkManager.getPayListener();
        if (payListener != null) {
            payListener.onPayFailure(PTools.getResString(SdkManager.getActivity(), "p_c_pay_fail"), this.payInfo.getOrder());
        }
    }

    @Override
    public void onComplete() {
        // Reports the same failure as cancelling; the log marks this as the URL not being created.
        LogUtils.d("Point", "payFailure_Failure to create url");
        final PPayListener payListener = SdkManager.getPayListener();
        if (payListener != null) {
            payListener.onPayFailure(PTools.getResString(SdkManager.getActivity(), "p_c_pay_fail"), this.payInfo.getOrder());
        }
    }

    @Override
    public void onPayResult(PayResult payResult) {
        // Once a pay result arrives, the dialog closes, its pay page opens and nothing else is
        // reported here.
        dismiss();
        LogUtils.d("Point", "toPay_Start payment");
        SdkManager.getInstance().openUrl(payResult.getPay_url());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backView.getId()) {
            // Back closes the dialog first and then reports the failure.
            dismiss();
            onCancel();
        } else if (v.getId() == payButton.getId()) {
            // Paying needs the adapter, the model and a non-empty pay list, otherwise a generic
            // exception toast is shown. The selected position must lie in [0, size), so the
            // initial -1 (nothing chosen) leads to the select-a-type toast.
            if (payTypeAdapter != null && payTypeModel != null && payTypeModel.pay_detail != null && payTypeModel.pay_detail.size() > 0) {
                if (payTypeAdapter.getSelectedPosition() < 0 || payTypeAdapter.getSelectedPosition() >= payTypeModel.pay_detail.size()) {
                    PTools.showToast(SdkManager.getActivity(), PTools.getResString(SdkManager.getActivity(), "p_c_please_select_pay_type"));
                    return;
                }
                ((PayUrlPresenter) presenter).createPayUrl(payTypeModel.order_id, payTypeModel.pay_detail.get(payTypeAdapter.getSelectedPosition()).pay_type);
            } else {
                PTools.showToast(SdkManager.getActivity(), PTools.getResString(SdkManager.getActivity(), "p_c_pay_exception"));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // pay_type has to be numeric text, because parseInt throws otherwise. Tapping an item
        // starts payment right away, without using the pay button.
        int type = Integer.parseInt(payTypeModel.pay_detail.get(position).pay_type);
        LogUtils.d("Point", "onItemClick_Start create url type: " + type);
        // Type 15 is handed to the host's third-party listener instead of creating a URL, and the
        // dialog closes. If no listener is set, it is silently dropped. Other types close the
        // dialog when their pay page arrives (onPayResult).
        if (type == 15) {
            if (SdkManager.getInstance().getThirdListener() != null) {
                SdkManager.getInstance().getThirdListener().onGGPayListener(payTypeModel.order_id);
            }
            dismiss();
        } else {
            ((PayUrlPresenter) presenter).createPayUrl(payTypeModel.order_id, type + "");
        }
    }

    protected PayCallback getPayView() {
        return this;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * Adapter for the pay list. selectedPosition starts at -1, meaning no type is chosen, and is
     * read by the pay button.
     */
    private class PayTypeAdapter extends BaseAdapter<PayTypeModel.PayDetail> {

        private int selectedPosition = -1;

        public PayTypeAdapter(Context context, List<PayTypeModel.PayDetail> childs) {
            super(context, childs);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The label is set only while a new row view is being built. A recycled convertView is
            // returned with the holder it already carries.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                int type = Integer.parseInt(items.get(position).pay_type);
                convertView = View.inflate(context, PTools.getResId(context, "layout", "p_pay_list"), null);
                holder.descText = (TextView) convertView.findViewById(PTools.getResId(context, "id", "p_pay_list_desc"));
                // Label rules: type 1 keeps the layout's text, type 15 uses its desc or a
                // dedicated fallback, and other even types fall back to p_c_pay_type_1 while odd
                // types fall back to p_c_pay_type_2 (for example 4 gives p_c_pay_type_1 and 3
                // gives p_c_pay_type_2). A negative odd type gives -1 from % 2 in Java, so neither
                // branch runs and the label stays as it is.
                switch (type) {
                    case 1:
                        break;
                    case 15:
                        holder.descText.setText(TextUtils.isEmpty(items.get(position).desc) ? PTools.getResString(SdkManager.getActivity(), "p_c_pay_type_google") : items.get(position).desc);
                        break;
                    default:
                        if (type % 2 == 0) {
                            holder.descText.setText(TextUtils.isEmpty(items.get(position).desc) ? PTools.getResString(SdkManager.getActivity(), "p_c_pay_type_1") : items.get(position).desc);
                        } else if (type % 2 == 1) {
                            holder.descText.setText(TextUtils.isEmpty(items.get(position).desc) ? PTools.getResString(SdkManager.getActivity(), "p_c_pay_type_2") : items.get(position).desc);
                        }
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

        class ViewHolder {

            public TextView descText;
        }
    }
}
