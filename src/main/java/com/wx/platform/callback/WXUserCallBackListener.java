/*
 * A single hook that receives the created WXUser to authenticate.
 */
package com.wx.platform.callback;

import com.wx.platform.model.WXUser;

/**
 * 文件描述：渠道接管用户创建后的实名认证；为空时直接完成登录
 */
public interface WXUserCallBackListener {
    void authenticate(WXUser user);
}
