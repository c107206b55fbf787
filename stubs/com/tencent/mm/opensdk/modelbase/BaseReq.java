package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for WeChat OpenSDK's request base type (WeChat sign-in service).
 */
public abstract class BaseReq {
}
