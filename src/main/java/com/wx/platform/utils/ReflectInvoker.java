package com.wx.platform.utils;

import com.wx.sdk.utils.WXReflectUtil;

/**
 * The platform's name for WXReflectUtil: ReflectInvoker.invoke is WXReflectUtil.invoke.
 */
public class ReflectInvoker extends WXReflectUtil {
}
