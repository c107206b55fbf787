/*
 * Five Switch objects, each wrapping one boolean s. The getters return the Switch itself, which is
 * null when that field was never filled, so check for null before calling isS().
 */
package com.wx.sdk.model;

/**
 * 功能开关，每项为 {"s":bool}
 */
public class SwitchBoolBean {

    private Switch userReg;//注册入口
    private Switch xieyi;//协议
    private Switch kefu;//客服
    private Switch accountLogin;//账号登录
    private Switch defaultAccountLogin;//为true时关闭快速登录

    public Switch getUserReg() {
        return userReg;
    }

    public Switch getXieyi() {
        return xieyi;
    }

    public Switch getKefu() {
        return kefu;
    }

    public Switch getAccountLogin() {
        return accountLogin;
    }

    public Switch getDefaultAccountLogin() {
        return defaultAccountLogin;
    }

    /**
     * 单个开关
     */
    public static class Switch {
        /**
         * Reads false when never filled.
         */
        private boolean s;

        public boolean isS() {
            return s;
        }
    }
}
