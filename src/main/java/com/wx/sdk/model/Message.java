/*
 * Reply with msg and bind as public fields and an Infant read only through getInfant().
 */
package com.wx.sdk.model;

/**
 * 发送验证码、实名认证的返回信息
 */
public class Message {

    public String msg;//提示内容
    public String bind;//非空时弹框提示
    private Infant infant;

    public Infant getInfant() {
        return infant;
    }
}
