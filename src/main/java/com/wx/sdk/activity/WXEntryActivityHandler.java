/*
 * Activity handler that receives WeChat OpenSDK login responses: onCreate and onNewIntent pass the
 * incoming intent to the IWXAPI held by WXLogin, which calls back onReq or onResp. onResp turns
 * the response into either a success carrying the auth code or a failure message on WXLogin's
 * WXCallListener, then closes the activity.
 */
package com.wx.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.wx.platform.WXActivityHandler;
import com.wx.sdk.callback.WXCallListener;
import com.wx.sdk.common.WXLogin;
import com.wx.sdk.utils.PTools;

public class WXEntryActivityHandler extends WXActivityHandler implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and reused by onNewIntent; if WXLogin has none, no intent is ever
        // handled.
        api = WXLogin.getInstance().getIWXAPI();
        try{
            Intent intent = getIntent();
            if (null != api) {
                api.handleIntent(intent, this);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent rather than the one that created the
        // activity.
        setIntent(intent);
        if (null != api) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {

        WXCallListener wxCallListener = WXLogin.getInstance().getWxCallListener();
        // With no listener, the response is dropped after a toast.
        if (wxCallListener == null) {
            Toast.makeText(this, PTools.getResString(this, "p_tips_request_permissions_fail"), Toast.LENGTH_SHORT).show();
        } else {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    wxCallListener.wxLoginFailure(resp.errStr);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // Only auth responses are handled; a successful response of any other type
                    // reaches no callback.
                    switch (resp.getType()) {
                        case ConstantsAPI.COMMAND_SENDAUTH:
                            String authCode = ((SendAuth.Resp) resp).code;
                            // An OK auth response with a null or empty code still counts as a
                            // failure.
                            if (!TextUtils.isEmpty(authCode)) {
                                wxCallListener.wxLoginSuccess(authCode);
                            }else{
                                wxCallListener.wxLoginFailure(PTools.getResString(this, "p_tips_request_permissions_exception"));
                            }
                            break;
                    }
                    break;
                default:
                    wxCallListener.wxLoginFailure(PTools.getResString(this, "p_tips_request_permissions_error"));
                    break;
            }
        }
        // Runs on every path, so each response closes the activity.
        finish();
    }
}
