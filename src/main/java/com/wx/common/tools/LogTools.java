package com.wx.common.tools;

import com.wx.sdk.utils.LogUtils;

/**
 * The platform's name for the SDK logger: LogTools.e is LogUtils.e (debug builds only, tag
 * prefixed with "wx_").
 */
public class LogTools extends LogUtils {
}
