/*
 * Sends this library's HTTP requests to the login, role and pay servers: session and order checks,
 * order creation, channel pass-through calls, game event reports, and switch and agreement
 * lookups. Each public method fills a parameter map from one of three private builders, signs it,
 * posts it with HttpTools.doPostRequest, and reads the JSON reply in an asynchronous callback that
 * either hands a result to the caller's listener or only logs it. Every builder reads the shared
 * WXSetting from WXControlCenter and returns an empty map unless the settings loaded successfully.
 * The common and device builders also need WXControlCenter.currentActivity to be non-null. Replies
 * are read as a top-level integer "result", where 0 is success for most endpoints, with details in
 * a "data" object.
 */
package com.wx.platform.net;

import android.app.Activity;
import android.text.TextUtils;

import com.wx.common.http.HttpCallBack;
import com.wx.common.http.Response;
import com.wx.common.tools.ChannelUtils;
import com.wx.common.tools.HttpTools;
import com.wx.common.tools.LogTools;
import com.wx.common.tools.Md5Tools;
import com.wx.platform.WXCommPlatform;
import com.wx.platform.callback.WXChannelCallBackListener;
import com.wx.platform.callback.WXCommonListener;
import com.wx.platform.callback.WXDealContentListener;
import com.wx.platform.callback.WXDealVersionListener;
import com.wx.platform.callback.WXHttpCallBack;
import com.wx.platform.callback.WXOrderCallBackListener;
import com.wx.platform.callback.WXSwitchBoolListener;
import com.wx.platform.control.WXControlCenter;
import com.wx.platform.model.PMDetail;
import com.wx.platform.model.SubmitData;
import com.wx.platform.model.WXPayInfo;
import com.wx.platform.model.WXSetting;
import com.wx.platform.plugin.MiitActionPlugin;
import com.wx.platform.plugin.TouTiaoPlugin;
import com.wx.sdk.utils.DeviceHelper;
import com.wx.sdk.utils.PTools;
import com.wx.sign.WXSign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportApi {

    /**
     * Asks the login server to verify a session for uid. The reply body is only logged on success,
     * so the caller gets no result back. If settings have not loaded it returns before building
     * anything. Most other methods here still post whatever map the builders return.
     */
    public static void verifySession(String uid, String sessionId, String data) {

        WXSetting wxSetting = WXControlCenter.getInstance().getWxSetting();
        if (!wxSetting.isSuccessful()) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        // Unix time in seconds. The same string feeds the signature and the "time" field, so the
        // two always match.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature comes from WXSign using the site, key and time settings. The key itself is
        // never put in the map, so it is not posted.
        String sign = WXSign.getSign(wxSetting.getString("play800_site"), wxSetting.getString("play800_key"), time);

        map.put("data", data);
        map.put("uid", uid);
        map.put("sessionid", sessionId);
        map.put("sign", sign);
        map.put("time", time);
        map.put("site", wxSetting.getString("play800_site"));

        String url = Endpoints.loginPath + "/api/verify_sessionid";
        // Logs the URL with the fields written as a query string. The fields themselves still
        // travel in the POST body.
        logRequest(url, map);
        HttpTools.doPostRequest(url, map, new HttpCallBack() {
            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                e.printStackTrace();

            }

            @Override
            public void onComplete(Response response) {

                if (response.isSuccessful()) {
                    LogTools.e("WXRequest", "测试登录验证接口:" + response.getBody());
                }
            }
        });

    }


    /**
     * 游戏层上报支付完成
     */
    public static void reportClientPaySuccess(String outTradeNo) {
        // Fire-and-forget: the common fields plus the order id are posted, and the reply is
        // ignored.
        Map<String, String> params = buildCommonParams();
        params.put("orderid", outTradeNo);
        String url = Endpoints.loginPath + "/sdk/clientpaysuccess";
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                e.printStackTrace();
            }
        });
    }

    /**
     * @param params           业务参数
     */
    public static void getChannelOther(String function, Map<String, String> params, final WXChannelCallBackListener wxChannelCallBackListener) {
        // Caller params are copied after the common ones. A caller key that matches a generated
        // one, such as time or sign, replaces the generated value.
        Map<String, String> paramMap = buildCommonParams();
        paramMap.put("function", function);
        for (Map.Entry<String, String> p : params.entrySet()) {
            paramMap.put(p.getKey(), p.getValue());
        }

        String url = Endpoints.loginPath + "/sdk_callback/getchannelother?";
        // Every field, common or caller-supplied, is packed into one JSON object. The map is then
        // cleared and carries only that JSON under "data". For example, {aid=1, function=x} is
        // posted as data={"aid":"1","function":"x"}.
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> en : paramMap.entrySet()) {
            try {
                jsonObject.put(en.getKey(), en.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        paramMap.clear();
        paramMap.put("data", jsonObject.toString());
        // WXHttpCallBack delivers either a parsed map or a failure message, and both are passed to
        // the listener unchanged.
        HttpTools.doPostRequest(url, paramMap, new WXHttpCallBack() {

            @Override
            public void onSuccess(Map<String, String> map) {
                wxChannelCallBackListener.onSuccess(map);
            }

            @Override
            public void onFailure(String message) {
                wxChannelCallBackListener.onFailure(message);
            }
        });
    }


    /**
     * 获取支付聚合订单
     *
     * @param params           业务参数
     */
    @Deprecated
    public static void getChannelPayOrder(Activity activity, Map<String, String> params, final WXChannelCallBackListener wxChannelCallBackListener) {
        // Same packing as getChannelOther: common fields, then caller fields that can override
        // them, all wrapped as one JSON string under "data". No "function" field is added here.
        String url = Endpoints.loginPath + "/sdk_callback/getchannelpayorder?";
        Map<String, String> paramMap = buildCommonParams();
        for (Map.Entry<String, String> p : params.entrySet()) {

            paramMap.put(p.getKey(), p.getValue());
        }
        // The JSON is built from the merged map before the map is cleared. Reversing these steps
        // would post an empty object.
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> en : paramMap.entrySet()) {
            try {
                jsonObject.put(en.getKey(), en.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        paramMap.clear();
        paramMap.put("data", jsonObject.toString());
        HttpTools.doPostRequest(url, paramMap, new WXHttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                wxChannelCallBackListener.onSuccess(map);
            }

            @Override
            public void onFailure(String message) {
                wxChannelCallBackListener.onFailure(message);
            }
        });
    }

    /**
     * @param params           业务参数
     */
    @Deprecated
    public static void getChannelUserInfo(Map<String, String> params, final WXChannelCallBackListener wxChannelCallBackListener) {
        // Same shape as getChannelPayOrder, posted to the user-info path. The listener receives
        // the parsed reply map or the failure message.
        String url = Endpoints.loginPath + "/sdk_callback/getchanneluserinfo?";

        Map<String, String> paramMap = buildCommonParams();
        for (Map.Entry<String, String> p : params.entrySet()) {
            paramMap.put(p.getKey(), p.getValue());
        }
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> en : paramMap.entrySet()) {
            try {
                jsonObject.put(en.getKey(), en.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        paramMap.clear();
        paramMap.put("data", jsonObject.toString());
        HttpTools.doPostRequest(url, paramMap, new WXHttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                wxChannelCallBackListener.onSuccess(map);
            }

            @Override
            public void onFailure(String message) {
                wxChannelCallBackListener.onFailure(message);
            }
        });
    }

    /**
     * checkorder
     */
    @Deprecated
    public static void checkOrder(String out_trade_no, final WXChannelCallBackListener listener) {

        // Posts only the common fields and the order id. The outcome is mapped onto the listener
        // from both the reply's result and data.status.
        Map<String, String> params = buildCommonParams();
        params.put("orderid", out_trade_no);
        String url = Endpoints.loginPath + "/sdk/checkorder?";
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
                // If the HTTP response is not successful, neither listener method is called.
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.getBody());
                        // A result of 0 means the request was accepted, and only then is
                        // data.status read. true gives onSuccess(null); false gives the
                        // p_c_pay_fail1 text. Any other result gives p_c_request_error.
                        if (json.getInt("result") == 0) {
                            //请求成功
                            JSONObject data = json.getJSONObject("data");
                            boolean payCode = data.getBoolean("status");
                            if (payCode) {
                                //回调成功
                                listener.onSuccess(null);
                            } else {
                                //没有收到回调
                                listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_pay_fail1"));
                            }

                        } else {
                            //请求失败
                            listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Triggered when the body is not JSON or lacks result, data or status. The
                        // listener gets the p_c_data_fail text.
                        listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_data_fail"));
                    }
                }
            }


            @Override
            public void onError(Throwable e) {
                // Network failures map to p_c_net_fail, a separate text from parse failures.
                listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_net_fail"));
            }
        });
    }


    public static void checkOrderStatus(String outTradeNo, final WXChannelCallBackListener listener) {

        // Unlike checkOrder, only the top-level result is consulted and no data object is read. 0
        // gives onSuccess(null); any other value gives the p_c_pay_fail2 text.
        Map<String, String> params = buildCommonParams();
        params.put("orderid", outTradeNo);
        String url = Endpoints.loginPath + "/sdk/checkOrderStatus?";
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {

                // A response that is not successful produces no listener call.
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.getBody());
                        if (json.getInt("result") == 0) {
                            //请求成功
                            listener.onSuccess(null);
                        } else {
                            //请求失败
                            listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_pay_fail2"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_data_fail"));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

                listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_net_fail"));
            }
        });
    }


    public static void createOrder(String sdkUid, String sdkName, WXPayInfo wxPayInfo, final WXOrderCallBackListener listener) {
        // Captured as final so the callback can return it. It is the id the caller passed in, not
        // one taken from the reply.
        final String orderId = wxPayInfo.getOrderId();
        Map<String, String> params = buildCommonParams();
        params.put("orderId", wxPayInfo.getOrderId());
        params.put("serverId", wxPayInfo.getServerId());
        params.put("extraInfo", wxPayInfo.getExtraInfo());
        params.put("roleId", wxPayInfo.getRoleId());
        params.put("roleName", wxPayInfo.getRoleName());
        params.put("grade", wxPayInfo.getRoleLevel());
        // Amount and ratio are turned into strings by concatenation with an empty string.
        params.put("amount", wxPayInfo.getPrice() + "");
        // The product description is sent three times, under subject, desc and productDesc.
        params.put("subject", wxPayInfo.getProductDesc());
        params.put("desc", wxPayInfo.getProductDesc());
        params.put("productDesc", wxPayInfo.getProductDesc());
        params.put("productName", wxPayInfo.getProductName());
        params.put("ratio", wxPayInfo.getRatio() + "");
        params.put("uid", sdkUid);
        params.put("username", sdkName);
        String url = Endpoints.loginPath + "/sdk/createorder";
        HttpTools.doPostRequest(url, params, new WXHttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                try {
                    List<PMDetail> listPmd = new ArrayList<>();
                    // The reply's "paytype" entry is itself a JSON array string. For example,
                    // [{"paytype":"1","desc":"a"},{"paytype":"2","desc":"b"}] becomes two PMDetail
                    // objects in the same order.
                    String payType = map.get("paytype");
                    JSONArray payTypeArray = new JSONArray(payType);
                    for (int i = 0; i < payTypeArray.length(); i++) {
                        JSONObject j = payTypeArray.getJSONObject(i);
                        String payTypeCc = j.getString("paytype");
                        String descCc = j.getString("desc");
                        PMDetail pmdetail = new PMDetail();
                        pmdetail.setDesc(descCc);
                        pmdetail.setPaytype(payTypeCc);
                        listPmd.add(pmdetail);
                    }
                    // An empty array still counts as success and yields an empty list together
                    // with the caller's order id.
                    listener.orderSuccess(listPmd, orderId);
                } catch (JSONException e) {
                    LogTools.e("WXRequest", "Request msg : 解析异常," + e.getMessage());
                    // A missing paytype entry, or an element lacking "paytype" or "desc", falls
                    // through to this branch. The listener gets the p_c_data_fail text.
                    listener.orderFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_data_fail"));
                }
            }

            @Override
            public void onFailure(String message) {
                //错误订单回调
                listener.orderFailure(message);
            }
        });

    }

    /**
     * Posts an opaque data string with the common fields to a fixed payback path and reports the
     * reply's msg.
     */
    public static void checkYybPayback(String data, final WXCommonListener<String> listener) {
        Map<String, String> params = buildCommonParams();
        params.put("data", data);
        String url = Endpoints.loginPath + "/sdk_callback/payback/111/1_2_2";
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {

                try {
                    // An unsuccessful response or an empty body produces no listener call at all.
                    if (response.isSuccessful() && !TextUtils.isEmpty(response.getBody())) {
                        JSONObject json = new JSONObject(response.getBody());
                        int result = json.getInt("result");
                        // This local data shadows the method's data parameter. It is read before
                        // branching, so a reply without a "data" object goes to the catch for
                        // either result.
                        JSONObject data = json.getJSONObject("data");
                        // Here 1 is the failure code: errorcode and msg are only logged and the
                        // listener is left uncalled. Any other result, including 0, passes
                        // data.msg to onSuccess.
                        if (result == 1) {
                            int errorcode = data.getInt("errorcode");
                            //请求失败
                            LogTools.e("WXRequest", "onCheckYYBRequest errorcode :" + errorcode);
                            String msg = data.getString("msg");
                            LogTools.e("WXRequest", "onCheckYYBRequest msg :" + msg);
                        } else {
                            String mMessage = data.getString("msg");
                            listener.onSuccess(mMessage);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_data_fail"));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network errors are reported with the same p_c_data_fail text as parse errors.
                listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_data_fail"));
                if (e != null) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The download of url is handed to a DomainFetchTask, which reports to the listener.
     */
    public static void startDomainFetch(Activity activity, String url, final DomainFetchListener listener) {

        DomainFetchTask domainFetchTask = new DomainFetchTask();
        domainFetchTask.start(activity, url, listener);
    }


    public static void reportActivate() {

        // Read from the same static field that buildDeviceParams and createSign check. If it is
        // null, those return an empty map and an unsalted hash.
        final Activity activity = WXControlCenter.currentActivity;

        // The device builder returns a TreeMap, so later fields such as device_info are still
        // iterated in key order when signed.
        Map<String, String> params = buildDeviceParams();
        params.put("device_info", DeviceHelper.getDeviceInfoJsonString(activity));
        // The signature is computed over every field, device_info included, before "sign" itself
        // is added. Adding sign first would make it part of its own input.
        String sign = createSign(params);
        params.put("sign", sign);

        // The role server base plus the activation path, both taken from Endpoints.
        String url = Endpoints.rolePath + Endpoints.activatePath;
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
                try {
                    if (response.isSuccessful() && !TextUtils.isEmpty(response.getBody())) {
                        JSONObject json = new JSONObject(response.getBody());
                        int result = json.getInt("result");
                        // Only logs the outcome. On a non-zero result it logs data.errorcode and
                        // data.msg, and nothing reaches the caller.
                        if (result == 0) {
                            LogTools.e("Data", "activate success");
                        } else {
                            LogTools.e("Data", "activate failure");
                            JSONObject data = json.getJSONObject("data");
                            String errorCode = data.getString("errorcode");
                            LogTools.e("Data", errorCode);
                            String msg = data.getString("msg");
                            LogTools.e("Data", msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogTools.e("Data", "activate failure,data error");
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network errors are logged and otherwise dropped.
                LogTools.e("Data", "activate failure,net error");
            }
        });
    }


    public static void reportEnterGame(SubmitData data) {
        final Activity activity = WXControlCenter.currentActivity;
        Map<String, String> params = buildDeviceParams();
        // Role fields come straight from SubmitData. The map keys are spelled differently from the
        // getters, e.g. getZoneId is sent as sid and getRoleLevel as level.
        params.put("device_info", DeviceHelper.getDeviceInfoJsonString(activity));
        params.put("uid", data.getSdkUid());
        params.put("username", data.getSdkName());
        params.put("sid", data.getZoneId());
        params.put("roleid", data.getRoleId());
        params.put("rolename", data.getRoleName());
        params.put("level", data.getRoleLevel());
        params.put("onlinetime", data.getOnLineTime());
        // ext and ext_1 are empty but still signed, adding "ext=&ext_1=&" to the signed string in
        // their sorted place.
        params.put("ext", "");
        params.put("ext_1", "");
        // Signed before "sign" is added, the same as in reportActivate.
        String sign = createSign(params);
        params.put("sign", sign);
        String url = Endpoints.rolePath + Endpoints.enterGamePath;
        // The reply is handled like the activation reply: the outcome is logged and nothing is
        // returned.
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
                try {
                    if (response.isSuccessful() && !TextUtils.isEmpty(response.getBody())) {
                        JSONObject json = new JSONObject(response.getBody());
                        int result = json.getInt("result");
                        if (result == 0) {
                            LogTools.e("Data", "enter game success");
                        } else {
                            LogTools.e("Data", "enter game failure");
                            JSONObject data = json.getJSONObject("data");
                            String errorCode = data.getString("errorcode");
                            LogTools.e("Data", errorCode);
                            String msg = data.getString("msg");
                            LogTools.e("Data", msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogTools.e("Data", "enter game failure,data error");
                }
            }

            @Override
            public void onError(Throwable e) {
                LogTools.e("Data", "enter game failure,net error");
            }
        });
    }

    /**
     * Builds and signs exactly the same fields as reportEnterGame. Only the endpoint path and the
     * log texts differ.
     */
    public static void reportCreateRole(SubmitData data) {
        final Activity activity = WXControlCenter.currentActivity;
        Map<String, String> params = buildDeviceParams();
        params.put("device_info", DeviceHelper.getDeviceInfoJsonString(activity));
        params.put("uid", data.getSdkUid());
        params.put("username", data.getSdkName());
        params.put("sid", data.getZoneId());
        params.put("roleid", data.getRoleId());
        params.put("rolename", data.getRoleName());
        params.put("level", data.getRoleLevel());
        params.put("onlinetime", data.getOnLineTime());
        params.put("ext", "");
        params.put("ext_1", "");
        // Every SubmitData field is signed as a string.
        String sign = createSign(params);
        params.put("sign", sign);
        // The role server base plus the create-role path.
        String url = Endpoints.rolePath + Endpoints.createRolePath;
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
                try {
                    if (response.isSuccessful() && !TextUtils.isEmpty(response.getBody())) {
                        JSONObject json = new JSONObject(response.getBody());
                        int result = json.getInt("result");
                        if (result == 0) {
                            LogTools.e("Data", "create role success");
                        } else {
                            LogTools.e("Data", "create role failure");
                            JSONObject data = json.getJSONObject("data");
                            String errorCode = data.getString("errorcode");
                            LogTools.e("Data", errorCode);
                            String msg = data.getString("msg");
                            LogTools.e("Data", msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogTools.e("Data", "create role failure,data error");
                }
            }

            @Override
            public void onError(Throwable e) {
                LogTools.e("Data", "create role failure,net error");
            }
        });
    }

    public static void reportVivoAdv(String channelInfo) {
        Map<String, String> params = buildDeviceParams();
        // Adds a fixed channel name and the caller's channel_info to the device fields.
        params.put("channel", "vivo");
        params.put("channel_info", channelInfo);
        // "version" already holds the builder's fixed value. Because the TreeMap keeps one entry
        // per key, this replaces it, and the OS version is what gets signed and sent.
        params.put("version",ChannelUtils.getOsVersion());
        // fkc is a fixed constant. It is signed and posted like any other field.
        params.put("fkc","YOUR_FKC_KEY");
        String sign = createSign(params);
        params.put("sign", sign);
        String url = Endpoints.rolePath + Endpoints.advChannelPath;
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
                // The only method in this class that guards against a null response.
                if (response == null) {
                    LogTools.e("Data", "postAdvVivo onComplete... response is null.");
                    return;
                }
                try {
                    if (response.isSuccessful()) {
                        if (!TextUtils.isEmpty(response.getBody())) {
                            JSONObject json = new JSONObject(response.getBody());
                            int result = json.getInt("result");
                            if (result == 0) {
                                LogTools.e("Data", "postAdvVivo success");
                            } else {
                                LogTools.e("Data", "postAdvVivo failure");
                            }
                        }
                        // The raw body is logged for every successful response, including an empty
                        // one.
                        LogTools.e("Data", response.getBody());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogTools.e("Data", "postAdvVivo failure Exception");
                }
            }

            @Override
            public void onError(Throwable e) {
                LogTools.e("Data", "postAdvVivo failure,net error");
            }
        });
    }

    public static void uploadPayOrder(String uid, String out_trade_no, String amount, final WXCommonListener<String> listener) {

        // Device fields plus the payer uid, the order id and the amount, all as strings.
        Map<String, String> params = buildDeviceParams();
        params.put("uid", uid);
        params.put("orderid", out_trade_no);
        params.put("money", amount);
        // Payment time in Unix seconds, taken separately from the builder's "time". Both values
        // are signed.
        params.put("pay_time", System.currentTimeMillis() / 1000 + "");
        String sign = createSign(params);
        params.put("sign", sign);
        String url = Endpoints.payPath + "/adv/sdkPay";
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
                try {
                    if (response.isSuccessful() && !TextUtils.isEmpty(response.getBody())) {
                        JSONObject json = new JSONObject(response.getBody());
                        // data is read before result, so a reply without a "data" object goes to
                        // the catch even when result is 0.
                        JSONObject data = json.getJSONObject("data");
                        int result = json.getInt("result");
                        // The listener hears only from the success path, when result is 0 and
                        // data.isPay is 0. It receives data.price as a decimal string, e.g. 600
                        // becomes "600". This method never calls onFailure.
                        if (result == 0) {
                            int isPay = data.getInt("isPay");
                            if (isPay == 0) {
                                int price = data.getInt("price");
                                listener.onSuccess("" + price);
                                LogTools.e("Data", "order upload success 0");
                            } else {
                                LogTools.e("Data", "order upload failure 1");
                            }
                        } else {
                            LogTools.e("Data", "order upload failure");
                            String errorCode = data.getString("errorcode");
                            LogTools.e("Data", errorCode);
                            String msg = data.getString("msg");
                            LogTools.e("Data", msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogTools.e("Data", "order upload failure,解析异常");
                }
            }

            @Override
            public void onError(Throwable e) {
                LogTools.e("Data", "order upload failure,网络错误");
            }
        });
    }

    public static void getSwitchFlag(final WXCommonListener<Boolean> listener) {
        Map<String, String> params = buildDeviceParams();
        // Only the builder's device fields are signed and posted. The request carries no caller
        // input.
        String sign = createSign(params);
        params.put("sign", sign);
        String url = Endpoints.payPath + Endpoints.switchFlagPath;
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
                try {
                    if (response.isSuccessful() && !TextUtils.isEmpty(response.getBody())) {
                        JSONObject json = new JSONObject(response.getBody());
                        int result = json.getInt("result");
                        if (result == 0) {
                            LogTools.e("WXRequest", "s success");
                            JSONObject data = json.getJSONObject("data");
                            // On result 0 the boolean data.s goes to the listener. Any other
                            // outcome is only logged.
                            boolean s = data.getBoolean("s");
                            listener.onSuccess(s);
                        } else {
                            LogTools.e("WXRequest", "s failure");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogTools.e("Data", "s failure,data error");
                }
            }

            @Override
            public void onError(Throwable e) {
                LogTools.e("Data", "s failure,net error");
            }
        });
    }

    /**
     * 生成请求参数
     */
    private static Map<String, String> buildCommonParams() {
        // Fields shared by the login-server calls. Filled only when settings loaded and an
        // activity is set; otherwise an empty HashMap is returned and callers still post it.
        WXSetting wxSetting = WXControlCenter.getInstance().getWxSetting();
        Map<String, String> basicParams = new HashMap<>();
        Activity activity = WXControlCenter.currentActivity;
        if (wxSetting.isSuccessful() && activity != null) {
            String channelId = wxSetting.getString("channel");
            // An empty or missing channel setting falls back to "116". The same value goes out
            // under both channelid and channel.
            if (TextUtils.isEmpty(channelId)) {
                channelId = "116";
            }
            basicParams.put("aid", wxSetting.getString("play800_aid"));
            basicParams.put("channelid", channelId);
            basicParams.put("channel", channelId);
            // The version string is fixed in code, not read from settings.
            basicParams.put("version", "8.0.3");
            // Computed once, so the sign and the time field use the same second.
            long time = System.currentTimeMillis() / 1000;
            basicParams.put("site", wxSetting.getString("play800_site"));
            // md5 of site + time + key with no separators. For example, site "10", time 1000 and
            // key "k" give md5("101000k"). Since only three values are hashed, the HashMap's order
            // does not matter here.
            basicParams.put("sign", Md5Tools.md5(wxSetting.getString("play800_site") + time + wxSetting
                    .getString("play800_key")));
            basicParams.put("time", time + "");
            // The oaid and android id are added after the sign and are not covered by it.
            basicParams.put("oaid", MiitActionPlugin.getInstance().getOaid());
            //android_id
            basicParams.put("androidid", ChannelUtils.getAndroidId(activity));
        }
        return basicParams;
    }

    private static Map<String, String> buildDeviceParams() {
        WXSetting wxSetting = WXControlCenter.getInstance().getWxSetting();
        // A TreeMap, so keys iterate in alphabetical order. createSign relies on this to build the
        // same string on every call.
        Map<String, String> basicParams = new TreeMap<>();
        Activity activity = WXControlCenter.currentActivity;
        // Same two preconditions as buildCommonParams. Failing either yields an empty map.
        if (wxSetting.isSuccessful() && activity != null) {

            // Unix seconds, covered by the signature that createSign computes.
            long time = System.currentTimeMillis() / 1000;
            basicParams.put("aid", wxSetting.getString("play800_aid"));
            basicParams.put("version", "8.0.3");
            basicParams.put("site", wxSetting.getString("play800_site"));
            basicParams.put("time", time + "");
            //mac
            basicParams.put("mac", ChannelUtils.getMac(activity));
            //device
            basicParams.put("device", ChannelUtils.getDeviceId(activity));
            //gameversion
            basicParams.put("gameversion", ChannelUtils.getGameVersion(activity));
            //modeltype
            basicParams.put("modeltype", ChannelUtils.getModelType());
            //device_fr
            basicParams.put("device_fr", ChannelUtils.getManufacturer());
            //device_model
            basicParams.put("device_model", ChannelUtils.getDeviceModel());
            //device_resolution
            basicParams.put("device_resolution", ChannelUtils.getResolution(activity));
            //device_version
            basicParams.put("device_version", ChannelUtils.getOsVersion());
            //device_net
            basicParams.put("device_net", ChannelUtils.getNetworkType(activity));


            // The oaid and the ssid each come from a plugin singleton, in the same way
            // buildCommonParams reads oaid.
            basicParams.put("oaid", MiitActionPlugin.getInstance().getOaid());
            //android_id
            basicParams.put("androidid", ChannelUtils.getAndroidId(activity));
            //头条ssid
            basicParams.put("ssid", TouTiaoPlugin.getInstance().getSsId());
        }
        return basicParams;
    }

    /**
     * Builds site, then key=value& for each entry in the map's iteration order, drops the trailing
     * "&", appends the key and returns the md5. Callers pass TreeMaps, so entries come sorted:
     * {aid=1, time=5} with site S and key K hashes "Said=1&time=5K".
     */
    private static String createSign(Map<String, String> params) {
        WXSetting wxSetting = WXControlCenter.getInstance().getWxSetting();
        Activity activity = WXControlCenter.currentActivity;
        StringBuffer baseStr = new StringBuffer();
        // With settings missing or no activity, nothing is appended and the hash is taken over an
        // empty buffer.
        if (wxSetting.isSuccessful() && activity != null) {
            baseStr.append(wxSetting.getString("play800_site"));
            for (Map.Entry<String, String> p : params.entrySet()) {
                baseStr.append(p.getKey());
                baseStr.append("=");
                baseStr.append(p.getValue());
                baseStr.append("&");
            }
            // Removes the "&" left after the last pair, so the key follows the final value
            // directly.
            baseStr.deleteCharAt(baseStr.length() - 1);
            baseStr.append(wxSetting.getString("play800_key"));
        }

        return Md5Tools.md5(baseStr.toString().trim());
    }


    /**
     * Fields for the pay-server switch and agreement calls. Unlike the other builders it needs
     * only loaded settings, not an activity. It returns a HashMap, which createSwitchSign sorts.
     */
    private static Map<String, String> buildSwitchParams() {
        WXSetting wxSetting = WXControlCenter.getInstance().getWxSetting();
        Map<String, String> basicParams = new HashMap<>();

        if (wxSetting.isSuccessful()) {

            String channelId = wxSetting.getString("channel");
            if (TextUtils.isEmpty(channelId)) {
                // Same "116" fallback for an empty channel as buildCommonParams.
                channelId = "116";
            }

            basicParams.put("aid", wxSetting.getString("play800_aid"));
            basicParams.put("channelid", channelId);
            basicParams.put("channel", channelId);
            // fkc is a fixed constant, signed and sent like the other fields.
            basicParams.put("fkc", "YOUR_FKC_KEY");

            basicParams.put("version", "8.0.3");
            long time = System.currentTimeMillis() / 1000;
            // Prefers a plain "site" setting and otherwise falls back to the prefixed site
            // setting. createSwitchSign applies the same choice, so the posted site and the signed
            // prefix agree.
            basicParams.put("site",
                    wxSetting.containsKey("site") ? wxSetting.getString("site") : wxSetting.getString("play800_site"));
            basicParams.put("time", time + "");
        }
        return basicParams;
    }

    private static String createSwitchSign(Map<String, String> params) {
        WXSetting wxSetting = WXControlCenter.getInstance().getWxSetting();
        StringBuffer baseStr = new StringBuffer();
        if (wxSetting.isSuccessful()) {
            // Copied into a TreeMap so the fields are signed in key order, whatever order the
            // HashMap holds. The caller's map is not modified.
            Map<String, String> tm = new TreeMap<>(params);
            baseStr.append(wxSetting.getString(wxSetting.containsKey("site") ? "site" : "play800_site"));
            for (Map.Entry<String, String> p : tm.entrySet()) {
                baseStr.append(p.getKey());
                baseStr.append("=");
                baseStr.append(p.getValue());
                baseStr.append("&");
            }
            baseStr.deleteCharAt(baseStr.length() - 1);
            // Like the site, the key prefers a plain "key" setting and otherwise uses the prefixed
            // key.
            baseStr.append(wxSetting.getString(wxSetting.containsKey("key") ? "key" : "play800_key"));
        }

        return Md5Tools.md5(baseStr.toString().trim());
    }

    public static void getSwitchBool(final WXSwitchBoolListener listener) {
        // Builds the fields, signs them, then adds sign. This order keeps sign out of its own
        // input.
        Map<String, String> params = buildSwitchParams();
        String sign = createSwitchSign(params);
        params.put("sign", sign);
        String url = Endpoints.payPath + "/switch/switchBool";
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
                try {
                    // Reads data.xieyi.s as a boolean. Every failure branch, including parse and
                    // network errors, sends the same p_c_request_error text, so the listener
                    // cannot tell them apart.
                    if (response.isSuccessful()) {
                        if (!TextUtils.isEmpty(response.getBody())) {
                            JSONObject json = new JSONObject(response.getBody());
                            int result = json.getInt("result");
                            if (result == 0) {
                                JSONObject jsonObject = json.getJSONObject("data");
                                // Both data and its nested xieyi object must exist. Otherwise the
                                // JSONException path reports the failure.
                                JSONObject xieyi = jsonObject.getJSONObject("xieyi");
                                boolean s = xieyi.getBoolean("s");
                                listener.onSuccess(s);

                            } else {
                                listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                            }
                        } else {
                            listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                        }
                    } else {
                        listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogTools.e("Data", "getSwitchBool failure,解析异常");
                    listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                }
            }

            @Override
            public void onError(Throwable e) {
                LogTools.e("Data", "getSwitchBool failure,网络错误");
                listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
            }
        });
    }

    public static void getDealVersion(final WXDealVersionListener listener) {

        // Same signed field set as getSwitchBool, posted to the agreement-version path.
        Map<String, String> params = buildSwitchParams();
        String sign = createSwitchSign(params);
        params.put("sign", sign);
        String url = Endpoints.payPath + "/api/privateVersion";
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
                try {
                    if (response.isSuccessful()) {
                        if (!TextUtils.isEmpty(response.getBody())) {
                            JSONObject json = new JSONObject(response.getBody());
                            int result = json.getInt("result");
                            if (result == 0) {
                                JSONObject jsonObject = json.getJSONObject("data");
                                // The version must be an integer under data. A missing or
                                // non-numeric value goes to the catch.
                                int version = jsonObject.getInt("version");
                                listener.onSuccess(version);
                            } else {
                                // Non-zero results, empty bodies, failed responses, parse errors
                                // and network errors all give p_c_request_error.
                                listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                            }
                        } else {
                            listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                        }
                    } else {
                        listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogTools.e("Data", "getDealVersion failure,解析异常");
                    listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                }
            }

            @Override
            public void onError(Throwable e) {
                LogTools.e("Data", "getDealVersion failure,网络错误");
                listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
            }
        });

    }

    public static void getDealContent(final WXDealContentListener listener) {
        // Same signed fields again, posted to the agreement-content path.
        Map<String, String> params = buildSwitchParams();
        String sign = createSwitchSign(params);
        params.put("sign", sign);
        String url = Endpoints.payPath + "/api/agreementContent";
        HttpTools.doPostRequest(url, params, new HttpCallBack() {
            @Override
            public void onComplete(Response response) {
                try {
                    if (response.isSuccessful()) {
                        if (!TextUtils.isEmpty(response.getBody())) {
                            JSONObject json = new JSONObject(response.getBody());
                            int result = json.getInt("result");
                            if (result == 0) {
                                JSONObject jsonObject = json.getJSONObject("data");
                                // Both strings are required. If either is missing, nothing is
                                // passed to onSuccess and the listener gets the request-error
                                // text.
                                String firstContent = jsonObject.getString("firstContent");
                                String secondaryContent = jsonObject.getString("secondaryContent");
                                listener.onSuccess(firstContent, secondaryContent);
                            } else {
                                listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                            }
                        } else {
                            listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                        }
                    } else {
                        listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogTools.e("Data", "getDealContent failure,解析异常");
                    listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
                }
            }

            @Override
            public void onError(Throwable e) {
                LogTools.e("Data", "getDealContent failure,网络错误");
                listener.onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_request_error"));
            }
        });
    }

    private static void logRequest(String url, Map<String, String> params) {
        // Builds url?k1=v1&k2=v2 for logging only. Each pair is prefixed with "&" and substring(1)
        // drops the first one: {a=1, b=2} gives "&a=1&b=2" and then "url?a=1&b=2".
        String clientUrl = url + "?";
        String item = "";
        Set<String> keys = params.keySet();
        // Pairs appear in the map's iteration order. For the HashMap passed by verifySession, that
        // order is not fixed.
        for (String key : keys) {
            item += "&" + key + "=" + params.get(key);
        }
        clientUrl += item.substring(1);
        String logTag = "HttpTool";
        LogTools.e(logTag, clientUrl);
    }

}
