package com.wx.sdk.model;

/**
 * 一键登录配置(暂无字段)
 */
public class OneKeyConfigBean {
}
