package com.wx.platform.callback;

/**
 * 一键登录相关回调接口
 */
public interface WXOnekeyCallback {
    /**
     * 获取token
     * @param token
     */
    void onSuccess(String token);

    /**
     * 失败回调接口
     */
    void onFail(int requestId, String msg);

    /**
     * 授权页面跳转回调接口
     * @param code
     * @param message
     */
    void onAuthViewShow(int code, String message);

    /**
     * 点击其他手机号回调接口
     */
    void onClickOtherPhone();

    /**
     * 点击打开切换账号弹窗
     */
    void onClickAccount();

    /**
     * 点击游客登录
     */
    void onClickVisitor();

    /**
     * 点击游戏帮助
     */
    void onClickHelp();

    /**
     * 点击客服咨询
     */
    void onClickKefu();

}
