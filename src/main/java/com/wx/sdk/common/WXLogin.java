/*
 * Holds one process-wide WeChat API handle, registers the app with it, and starts WeChat OAuth
 * login with scope snsapi_userinfo. It keeps the listener for the reply so getWxCallListener can
 * return it.
 */
package com.wx.sdk.common;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wx.sdk.callback.WXCallListener;
import com.wx.sdk.utils.PTools;

public class WXLogin {
	private static WXLogin instance;
	private IWXAPI wxApi=null;
	private Activity activity=null;
	public boolean isBuoy=false;
	private WXCallListener callListener=null;
	private WXLogin(){

	}

	public static WXLogin getInstance(){
		if(null == instance){
			synchronized (WXLogin.class){
				if(null == instance){
					instance = new WXLogin();
				}
			}
		}
		return instance;
	}
	/**
	 * 初始化微信
	 */
	public void initWX(Activity activity,String APPID){
		// An empty APPID returns early and leaves any earlier handle and activity unchanged.
		if(TextUtils.isEmpty(APPID)){
			return;
		}
		this.activity=activity;
		wxApi = WXAPIFactory.createWXAPI(activity, APPID, true);
		// 将该app注册到微信
		if(wxApi!=null)
			wxApi.registerApp(APPID);
	}


	/**
	 * 获取Api
	 */
	public IWXAPI getIWXAPI(){
		return wxApi;
	}

	/**
	 * 创建通道
	 * @param APPID 微信Appid
	 * @param callListener　微信请求返回监听器
	 */
	public void wxLogin(Activity activity, String APPID, WXCallListener callListener) {
		// The listener and isBuoy are set before the checks, so they hold even when the method
		// returns early.
		this.callListener=callListener;
		isBuoy=true;
		if(TextUtils.isEmpty(APPID) || activity == null){
			return;
		}
		// Creates and registers a new handle on each call, replacing the one from initWX.
		wxApi = WXAPIFactory.createWXAPI(activity, APPID, true);
		// 将该app注册到微信
		if(wxApi==null){
			return;
		}
		wxApi.registerApp(APPID);

		if (!wxApi.isWXAppInstalled()) {
			PTools.showToast(activity, "请安装最新版本的微信客户端");
			return;
		}

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";
		wxApi.sendReq(req);
	}

	/**
	 * 开始微信授权登录
	 */
	public void wxLogin(WXCallListener callListener) {
		// Needs wxApi to exist already; otherwise nothing happens and the listener is not stored.
		if(wxApi==null){
			return;
		}

		if (!wxApi.isWXAppInstalled()) {
			// The toast uses the activity saved by initWX.
			PTools.showToast(activity, "请安装最新版本的微信客户端");
			return;
		}
		this.callListener=callListener;

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";
		wxApi.sendReq(req);
	}

	/**
	 * 获取微信回调监听器
	 */
	public WXCallListener getWxCallListener() {
		return this.callListener;
	}
}
