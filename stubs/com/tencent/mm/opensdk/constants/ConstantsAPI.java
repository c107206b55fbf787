package com.tencent.mm.opensdk.constants;

/**
 * Stand-in for WeChat OpenSDK's command constants (WeChat sign-in service); only the auth command is used.
 */
public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;

    private ConstantsAPI() {
    }
}
