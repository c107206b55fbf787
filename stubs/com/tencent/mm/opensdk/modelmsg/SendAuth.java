package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for WeChat OpenSDK's OAuth request and response (WeChat sign-in service).
 */
public final class SendAuth {

    private SendAuth() {
    }

    /**
     * Asks the WeChat app for an auth code with the given scope.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * The WeChat app's answer, carrying the auth code on success.
     */
    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
