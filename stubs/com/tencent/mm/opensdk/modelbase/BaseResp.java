package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for WeChat OpenSDK's response base type (WeChat sign-in service): the error code, error
 * text and command type of a reply from the WeChat app.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();

    /**
     * Result codes of a WeChat response.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }
}
