/*
 * Builds the form fields for each account, binding, payment, switch and minor-protection endpoint,
 * adds device data and a signature, and hands them to the shared HttpClient with the caller's
 * PCallBack. Each request method fills a HashMap with its own fields and passes it through
 * signParams, or through signParamsWithChannel when the caller supplies the channel id. It then
 * posts or gets that map against the platform, pay or fcm base URL taken from SdkManager. The
 * boolean given to the signer picks between a short signature over site, key and time and a
 * signature over the whole parameter string. Both signers read SdkManager's init info and
 * activity, so these must be set before any signed request is made.
 */
package com.wx.sdk.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.wx.sdk.callback.PCallBack;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.model.InitInfo;
import com.wx.sdk.model.PayInfo;
import com.wx.sdk.utils.DeviceUtils;
import com.wx.sdk.utils.WXMD5Utils;
import com.wx.sign.WXSign;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApiRequests {

	/**
	 * 登陆接口
	 * @param account 账号
	 * @param password 密码
	 * @param uid 第三方id
	 * @param sessionid 第三方sessionid
	 * @param callBack
	 */
	public static <T> void login(String account, String
			password, String uid, String sessionid, PCallBack<T>
			callBack) {
		// uid and sessionid are always put into the map, even when empty; LoginPresenter passes ""
		// for both.
		Map<String, String> params = new HashMap<>();
		params.put("account", account);
		params.put("password", password);
		params.put("sessionid", sessionid);
		params.put("uid", uid);
		// false selects the short signature built from site, key and time only, so none of the
		// field values above enter the sign.
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager
				.getPlatformUrl(), "/api/login", params,
				callBack);
	}

	/**
	 * 绑定邮箱接口
	 * @param email 邮箱
	 * @param account 账号
	 * @param password 密码
	 * @param callBack
	 */
	public static <T> void bindEmail(String email, String
			account, String password, PCallBack<T>
			callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("account", account);
		params.put("password", password);
		params.put("email", email);
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager
						.getPlatformUrl(),
				"/api/newbindemail", params, callBack);
	}

	/**
	 * 默认账号接口
	 * @param callBack
	 */
	public static <T> void defaultAccount(PCallBack<T>
												  callBack) {
		HashMap<String, String> params = new
				HashMap<>();
		// The cast back to HashMap holds because signParams returns the same map object it was
		// given, now filled in.
		params = (HashMap<String, String>)
				signParams(params, true);
		HttpClient.getInstance().post(SdkManager
				.getPlatformUrl(), "/api/defaultaccount2",
				params, callBack);
	}

	/**
	 * 注册接口
	 * @param account 账号
	 * @param password 密码
	 * @param callBack
	 */
	public static <T> void register(String account, String
			password, PCallBack<T> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("account", account);
		params.put("password", password);
		// true selects the whole-map signature, so account and password become part of the string
		// that is signed.
		params = signParams(params, true);
		HttpClient.getInstance().post(SdkManager
				.getPlatformUrl(), "/api/regist2", params,
				callBack);
	}

	/**
	 * 绑定手机接口
	 * 参数
	 * @param account 账号
	 * @param password 密码
	 * @param uid 第三方id
	 * @param session 第三方sessionid
	 * @param mobile 手机号码
	 * @param code 短信验证码
	 * @param callBack
	 */
	public static <T> void bindMobile(String account,
									  String password,
									  String uid, String
											  session, String
											  mobile, String code,
									  PCallBack<T>
											  callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("account", account);
		params.put("password", password);
		params.put("uid", uid);
		params.put("session", session);
		params.put("mobile", mobile);
		params.put("code", code);
		// fbind is "1" on this code-based bind and "0" on the token-based quickBindMobile.
		params.put("fbind", "1");
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager
				.getPlatformUrl(), "/api/newbindmobile",
				params, callBack);
	}


	/**
	 * 查询UID绑定状态
	 *
	 * @param callBack
	 */
	public static <T> void checkUidBind(String uid,
										PCallBack<T>
												callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager
				.getPlatformUrl(), "/api/uidIsBind",
				params, callBack);
	}

	/**
	 * 重置密码
	 *
	 * @param account
	 * @param callBack
	 */
	public static <T> void resetPassword(String account,
										 PCallBack<T>
												 callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("account", account);
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager
				.getPlatformUrl(), "/api/newresetpasswd",
				params, callBack);
	}


	/**
	 * 创建订单
	 * @param info 支付信息
	 * @param callBack
	 */
	public static <T> void getPayOrder(PayInfo info,
									   PCallBack<T>
											   callBack) {
		Map<String, String> params = new HashMap<>();
		// This reads the current user and init info from SdkManager, so it needs a logged-in user
		// before it is called.
		params.put("uid",SdkManager.getUserInfo().getUid());
		params.put("cp_order_id",info.getOrder());
		params.put("aid",SdkManager.getInitInfo().getAid());
		params.put("roleid",info.getRoleid());
		params.put("rolename",info.getRolename());
		params.put("serverid",info.getServerid());
		params.put("money",info.getMoney());
		params.put("productid",info.getWaresid());
		// signParams puts aid again from the same init info, overwriting the value above with an
		// identical one.
		params = signParams(params, true);
		// Order creation goes to the pay base URL rather than the platform URL.
		HttpClient.getInstance().post(SdkManager
				.getPayUrl(), "/api/getPayOrder2",
				params, callBack);
	}


	/**
	 * 验证谷歌支付票据
	 *
	 * @param params
	 * @param callBack
	 */
	public static <T> void verifyReceipt(Map<String,String> params,
										 PCallBack<T>
												 callBack) {
		// The caller's map is changed in place: the common fields and sign are added to it before
		// posting.
		params = signParams(params, true);
		HttpClient.getInstance().post(SdkManager
				.getPayUrl(), "/api/verifyReceiptGooGle",
				params, callBack);
	}


	/**
	 * 生成支付地址
	 *
	 * @param callBack
	 */
	public static <T> void getPayUrl(String order_id,
									 String pay_type, PCallBack<T> callBack) {
		// This uses the short signature form, unlike getPayOrder and verifyReceipt on the same pay
		// base URL.
		Map<String, String> params = new HashMap<>();
		params.put("order_id", order_id);
		params.put("pay_type", pay_type);
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager
				.getPayUrl(), "/api/getPayUrl", params,
				callBack);
	}

	/**
	 * 退出登录
	 *
	 * @param uid
	 * @param status
	 * @param callBack
	 */
	public static <T> void logout(String uid, int status,
								  PCallBack<T> callBack) {
		Map params = new HashMap();
		params.put("uid", uid);
		// device holds the same device id that signParams also sends as openuidi and udid.
		params.put("device", DeviceUtils
				.getDeviceId(SdkManager.getActivity()));
		// status is sent as decimal text, so 1 becomes "1".
		params.put("status", status + "");
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager
				.getPlatformUrl(), "/api/loginout", params,
				callBack);
	}


	/**
	 * 发送验证码
	 *
	 * @param mobile 手机
	 * @param sendtype 发送类型
	 * @param callBack
	 */
	public static <T> void sendMobileCode(String mobile,
										  String sendtype, PCallBack<T> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("mobile", mobile);
		params.put("sendtype", sendtype);
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager
				.getPlatformUrl(), "/api/sendmobilecode",
				params, callBack);
	}

	/**
	 * 快速手机号登录
	 *
	 * @param token     token
	 * @param uid       uid
	 * @param callBack callback
	 */
	public static <T> void quickPhoneLogin(String token, String uid,
									  PCallBack<T> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		// An empty or null uid leaves the key out entirely, and the whole-map signature then
		// covers only the token and the common fields.
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params = signParams(params, true);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/quickPhoneLogin", params, callBack);
	}

	/**
	 * 快速绑定
	 * @param token token
	 * @param uid id
	 * @param callBack callBack
	 */
	public static <T> void quickBindMobile(String token, String uid,
									  PCallBack<T> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("uid", uid);
		params.put("fbind", "0");

		params = signParams(params, true);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/quickBindmobile", params, callBack);
	}

	/**
	 * 状态开关
	 *
	 * @param callBack callback
	 */
	public static <T> void switchBool(PCallBack<T> callBack) {
		HashMap<String, String> params = new HashMap<>();
		// The map starts empty, so the request carries only the common device and app fields plus
		// fkc and the whole-map sign.
		params = (HashMap<String, String>) signParams(params, true);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/switch/switchBool", params, callBack);
	}

	/**
	 * 实名制开关
	 *
	 * @param callBack callback
	 */
	public static <T> void channelIdcard(PCallBack<T> callBack) {
		HashMap<String, String> params = new HashMap<>();
		params = (HashMap<String, String>) signParams(params, true);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/switch/channelIdcard", params, callBack);
	}

	/**
	 * 获取未成年信息
	 * @param callBack callBack
	 */
	public static <T> void infantInfo(PCallBack<T> callBack) {
		HashMap<String, String> params = new HashMap<>();
		params = (HashMap<String, String>) signParams(params, false);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/infantInfo", params, callBack);
	}

	/**
	 * 获取游戏公告等接口
	 * @param callBack callBack
	 */
	public static <T> void noticeAndDialog(PCallBack<T> callBack) {
		HashMap<String,String> params = new HashMap<>();
		params = (HashMap<String,String>) signParams(params,false);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/noticeAndDialog",params,callBack);
	}

	/**
	 * 获取客服中心
	 * @param callback callback
	 */
	public static <T> void getHelpInfo(PCallBack<T> callback) {
		HashMap<String,String> params = new HashMap<>();
		params = (HashMap<String,String>) signParams(params,false);
		// This endpoint is fetched with HttpClient.get instead of post; the signed map is passed
		// the same way.
		HttpClient.getInstance().get(SdkManager.getPlatformUrl(),
				"/api/gethelpinfo",params,callback);
	}

	/**
	 * 版本升级信息
	 * @param versionCode versionCode
	 * @param callback callback
	 */
	public static <T> void getCpaDown(String  versionCode,
			PCallBack<T> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("version_code", versionCode);
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/getCpaDown", params, callback);
	}

	/**
	 * 获取游客账号
	 * @param callBack callBack
	 */
	public static <T> void  getGuestAccount( PCallBack<T>
		callBack) {
		HashMap<String,String> params = new HashMap<>();
		params = (HashMap<String,String>) signParams(params,false);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/getGuestAccount",params,callBack);
	}

	/**
	 * 获取登录开关
	 * @param callBack callBack
	 */
	public static <T> void loginSwitch(PCallBack<T> callBack) {
		HashMap<String,String> params = new HashMap<>();
		params = (HashMap<String,String>) signParams(params,false);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/loginSwitch",params,callBack);
	}

	/**
	 * 创建渠道用户
	 * @param channelUid channelUid
	 * @param channelUserName channelUserName
	 * @param callBack callBack
	 */
	public static <T> void createChannelUser(String channelUid, String
			channelUserName,  PCallBack<T> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("channelUid", channelUid);
		params.put("channelUserName", channelUserName);
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/createChannelUser", params, callBack);
	}

	/**
	 * 使用指定渠道id创建渠道用户
	 */
	public static <T> void createChannelUserWithChannelId(String
			channelUid, String
			channelUserName, String channelId, PCallBack<T> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("channelUid", channelUid);
		params.put("channelUserName", channelUserName);
		// This hits the same endpoint as createChannelUser, but channelid comes from the argument
		// instead of the init info.
		params = signParamsWithChannel(params, false, channelId);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/createChannelUser", params, callBack);
	}


	/**
	 * 实名认证
	 * @param uid uid
	 * @param realName realName
	 * @param idcard idcard
	 * @param callback callback
	 */
	public static <T> void verifyIdcard(String uid, String
			realName, String idcard, PCallBack<T> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);
		params.put("realname", realName);
		params.put("idcard", idcard);
		params = signParams(params, false);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/verifyIdcard", params, callback);
	}


	/**
	 * 协议 内容
	 * @param callback callback
	 */
	public static <T> void agreementContent( PCallBack<T> callback) {
		HashMap<String,String> params = new HashMap<>();
		params = (HashMap<String,String>) signParams(params,true);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/agreementContent", params, callback);
	}

	/**
	 * 防沉迷时间接口
	 */
	public static <T> void getInfantTime(String uid, String ltime, PCallBack<T> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);
		params.put("ltime", ltime);
		params = signParams(params, false);
		// Minor play-time requests go to the separate fcm base URL.
		HttpClient.getInstance().post(SdkManager.getFcmUrl() ,
				"/infant", params, callback);
	}

	/**
	 * 获取未成年信息
	 * @param uid uid
	 * @param age age
	 * @param adult adult
	 */
	public static <T> void getInfantInfoByAge(String uid, String age, String adult, PCallBack<T> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", uid);
		params.put("age", age);
		params.put("audlt", adult);
		params = (HashMap<String, String>) signParams(params, false);
		HttpClient.getInstance().post(SdkManager.getPlatformUrl(),
				"/api/getInfantInfo", params, callback);
	}

	/**
	 * 获取配置
	 */
	public static <T> void getConfig(PCallBack<T> callback) {
		Map params = new HashMap();
		params.put("type", "json");
		params = signParams(params, true);
		// This is a GET against the pay base URL, with the whole-map signature over type=json and
		// the common fields.
		HttpClient.getInstance().get(SdkManager.getPayUrl() ,
				"/c", params, callback);
	}

	/**
	 * 添加SIGN
	 * @param b 参数
	 * @return String
	 */
	public static String buildSignedQuery(Bundle b) {
		InitInfo init = SdkManager.getInitInfo();
		// Without init info the bundle is encoded as it is, with no site, sign, time or version
		// added.
		if (init != null) {
			// time is Unix seconds, and the same value feeds both the hash and the time field.
			String time = (System.currentTimeMillis() / 1000L) + "";
			b.putString("site", init.getSite());
			// The sign is the MD5 of site, time and key joined in that order; for example, site
			// "a", time "100" and key "b" hash the string "a100b".
			b.putString("sign", WXMD5Utils.MD5(init.getSite() + time +
					init.getKey()));
			b.putString("time", time);
			b.putString("version", "8.0.3");
		}
		return toQueryString(b);
	}

	/**
	 * A null bundle gives "". Keys whose value is null are skipped, and each remaining pair is
	 * prefixed with "&". For example, {a=1, b="x y"} yields "&a=1&b=x+y", in the bundle's key-set
	 * order. A non-empty result always starts with "&".
	 */
	public static String toQueryString(Bundle bundle) {
		if (bundle == null) {
			return "";
		}

		String str = "";
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			Object value = bundle.get(key);
			if (value == null) {
				continue;
			}
			// Any value type is turned into text by string concatenation before encoding; the key
			// itself is not encoded.
			str += "&"+ key + "=" + URLEncoder.encode("" +
					value);
		}
		return str;
	}

	/**
	 *
	 * @param params 参数
	 * @param sign3 boolean
	 * @return Map
	 */
	public static Map<String, String> signParams(Map<String,
			String> params, boolean sign3) {
		// This adds the common device and app fields to params in place, then the sign, and
		// returns the same map. Every endpoint method in this class calls it, except
		// createChannelUserWithChannelId.
		InitInfo init = SdkManager.getInitInfo();
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		// One device id fills both openuidi and udid.
		String openuidi = DeviceUtils.getDeviceId(SdkManager.getActivity());
		params.put("openuidi", openuidi);
		// The short signature below uses this same time value.
		params.put("time", time);
		params.put("site", init.getSite());
		params.put("pkn", SdkManager.getActivity().getPackageName());
		params.put("udid", openuidi);
		params.put("version", "8.0.3");
		// adid comes from a DeviceUuidFactory created on each call and is kept separate from the
		// device id above.
		String adid = new DeviceUtils().new
				DeviceUuidFactory(SdkManager.getActivity()).getDeviceUuid();
		params.put("adid", adid);
		// These puts overwrite any same-named field the caller set, such as getPayOrder's aid.
		params.put("aid", init.getAid());
		params.put("channelid", init.getChannelId());
		params.put("device_type", DeviceUtils.getModel());
		params.put("mac",DeviceUtils
				.getMacAddressFromNetworkInterface(SdkManager.getActivity()));
		String sign;
		// With true, fkc is added and every entry except sign is joined as key, key-value
		// separator, value and pair separator. The trailing pair separator is cut off, and
		// WXSign.getSign3 signs that string with the init key. With false, WXSign.getSign uses
		// only site, key and time.
		if (sign3) {
			params.put("fkc", "YOUR_FKC_KEY");
			String s="";
			if(params!=null&&params.size()>0){
				// Pairs come out in HashMap iteration order, not sorted, so the signed string
				// follows whatever order the map yields.
				Iterator it=params.keySet().iterator();
				while(it.hasNext()){
					String key=(String) it.next();
					String value=params.get(key);
					s+=key+ WXSign.keyValueSeparator()+value+ WXSign.pairSeparator();
				}
				// This drops the last pair separator. For example, were the separators "=" and "&"
				// with length 1, "a=1&b=2&" would become "a=1&b=2".
				s=s.substring(0,s.length()- WXSign.pairSeparatorLength());
			}
			sign = WXSign.getSign3(s, init.getKey());
		} else {
			sign = WXSign.getSign(init.getSite(), init.getKey(), time);
		}
		// sign is put in last, so it is never part of the string it signs.
		params.put("sign", sign);
		return params;
	}

	/**
	 * This is the same as signParams except that channelid comes from the argument rather than the
	 * init info. The two methods must be changed together when the common fields change.
	 */
	public static Map<String, String> signParamsWithChannel(Map<String, String> params, boolean sign3, String channelId) {
		InitInfo init = SdkManager.getInitInfo();
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		String openuidi = DeviceUtils.getDeviceId(SdkManager.getActivity());
		params.put("openuidi", openuidi);
		params.put("time", time);
		params.put("site", init.getSite());
		params.put("pkn", SdkManager.getActivity().getPackageName());
		params.put("udid", openuidi);
		params.put("version", "8.0.3");
		String adid = new DeviceUtils().new DeviceUuidFactory(SdkManager.getActivity()).getDeviceUuid();
		params.put("adid", adid);
		params.put("aid", init.getAid());
		params.put("channelid", channelId);
		params.put("device_type", DeviceUtils.getModel());
		params.put("mac", DeviceUtils.getMacAddressFromNetworkInterface(SdkManager.getActivity()));
		String sign;
		if (sign3) {
			params.put("fkc", "YOUR_FKC_KEY");
			String s = "";
			if (params != null && params.size() > 0) {
				Iterator it = params.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = params.get(key);
					s += key + WXSign.keyValueSeparator() + value + WXSign.pairSeparator();
				}
				s = s.substring(0, s.length() - WXSign.pairSeparatorLength());
			}
			sign = WXSign.getSign3(s, init.getKey());
		} else {
			sign = WXSign.getSign(init.getSite(), init.getKey(), time);
		}
		params.put("sign", sign);
		return params;
	}
}
