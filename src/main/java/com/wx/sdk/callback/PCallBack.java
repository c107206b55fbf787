/*
 * Base HTTP callback that shows a loading view before each request and dismisses it when the
 * request completes. It reports server failures to the user as a dialog or a toast, and network
 * errors as a toast, on the activity held by SdkManager.
 */
package com.wx.sdk.callback;

import android.widget.Toast;

import com.wx.sdk.common.SdkManager;
import com.wx.sdk.model.HttpStatus;
import com.wx.sdk.utils.LogUtils;
import com.wx.sdk.utils.PAlertManager;
import com.wx.sdk.utils.PTools;
import okhttp3.Request;

/**
 * Http请求返回封装类
 */
public abstract class PCallBack<T> extends PHttpCallback<T> {

    /**
     * @Fields SESSION_TIMEOUT ：session失效
     */

    protected static final int SESSION_TIMEOUT = 1110;
    private static final String TAG = "PCallBack";
    /**
     * Created in onRequestBefore and cleared in onComplete, so a repeated onComplete does nothing.
     */
    private PAlertManager pAlertManager = null;

    public PCallBack() {
        super();
    }

    @Override
    public void onRequestBefore() {
        pAlertManager = new PAlertManager();
        pAlertManager.showLoadingView(SdkManager.getActivity(), PTools.getResString(SdkManager.getActivity(), "p_c_loading"));
    }

    @Override
    public void onComplete() {
        if(pAlertManager != null){
            pAlertManager.dissmissLoadingView();
            pAlertManager = null;
        }
    }

    @Override
    public void onFailure(HttpStatus replyJsonInfo) {
        String msg="";
        try {
            if (replyJsonInfo != null) {
                msg = replyJsonInfo.getData().getMsg();
                boolean longmsg = replyJsonInfo.getData().getLongmsg();
                int errorcode = replyJsonInfo.getData().getErrorcode();
                LogUtils.e(TAG,"errorcode:"+errorcode + ";msg:"+msg);

                // Example: errorcode 3999 with longmsg false shows a toast; errorcode 4000, or any
                // code with longmsg true, shows an OK dialog.
                if(longmsg||errorcode>=4000){ //4000以上走dialog报错 ，其他走toast
                    PAlertManager.showMessageOK(SdkManager.getActivity(), msg, null);
                }else{
                    Toast.makeText(SdkManager.getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            // Any exception raised while reading the reply is only printed, and no message is
            // shown.
            e.printStackTrace();
        }

    }

    @Override
    public void onError(Request request, Exception e) {
        if (e != null) {
            LogUtils.d(TAG, e.getMessage() + "当前网络异常,请检查网络设置");
        }
        // The toast is shown whether or not an exception object was passed.
        PTools.showToast(SdkManager.getActivity(), PTools.getResString(SdkManager.getActivity(), "p_c_net_error2"));
    }
}
