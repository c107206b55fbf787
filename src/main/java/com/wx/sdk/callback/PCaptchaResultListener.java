package com.wx.sdk.callback;

/**
 * Single-method result listener for the captcha flow.
 */
public interface PCaptchaResultListener {

	/**
	 * Captcha功能结果回调
	 * @param success　true成功
	 * @param errorMsg　错误描述，success=true，传递null
	 */
	void onResultCallback(boolean success, String errorMsg);
}
