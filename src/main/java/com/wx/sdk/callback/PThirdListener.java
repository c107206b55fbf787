package com.wx.sdk.callback;

/**
 * 第三方广告SDK回调
 */
public interface PThirdListener {
    //第三方SDK登录回调
    void onGGLoginListener();
    //第三方SDK绑定回调
    void onGGBindingListener();
    //第三方SDK支付回调,callback第三方SDK的ip+端口
    void onGGPayListener(String callback);
    //第三方SDK轮询回调
    void onCheckOrderListener(boolean flag);
}
