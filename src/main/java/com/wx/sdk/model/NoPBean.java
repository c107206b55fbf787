/*
 * Reply holding only msg, read through getMsg(); it has no setter.
 */
package com.wx.sdk.model;

/**
 * 只带提示信息的返回
 */
public class NoPBean {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
