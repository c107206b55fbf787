/*
 * Adapts the generic HTTP callback into a simple success or failure result. A successful response
 * body must be JSON with an int "result" and an object "data". A result of 0 flattens the keys of
 * "data" into a string map for onSuccess. Any other result, an empty body, a failed status, a
 * transport error or any exception becomes a single onFailure call with a message.
 */
package com.wx.platform.callback;

import android.text.TextUtils;

import com.wx.common.http.HttpCallBack;
import com.wx.common.http.Response;
import com.wx.common.tools.LogTools;
import com.wx.platform.WXCommPlatform;
import com.wx.sdk.utils.PTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文件描述：自定义的请求回调
 */
public abstract class WXHttpCallBack implements HttpCallBack {

    private static final String TAG = "HTTP";
    public abstract void onSuccess(Map<String, String> data);

    public abstract void onFailure(String error);

    @Override
    public void onComplete(Response response) {
        // onSuccess is called inside the try block, so an exception thrown by the subclass in
        // onSuccess is caught below and also produces an onFailure call.
        try {
            if (response.isSuccessful()) {
                if (!TextUtils.isEmpty(response.getBody())) {
                    JSONObject rootObject = new JSONObject(response.getBody());
                    // "data" is read before "result" is checked, so a body without a "data" object
                    // throws and is reported as an unknown exception even when "result" is
                    // present.
                    JSONObject jsonObject = rootObject.getJSONObject("data");
                    int rs = rootObject.getInt("result");
                    if (rs == 0) {
                        Map<String, String> data = new HashMap<>();
                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {//遍历jsongObject数据，添加到Map对象
                            String key = it.next();
                            // Android's JSONObject.getString turns non-string values into text, so
                            // numbers, booleans and nested objects arrive as strings.
                            String value = jsonObject.getString(key);
                            data.put(key, value);
                        }
                        // A result of 0 with an empty "data" object is treated as a data failure
                        // rather than as success.
                        if (data.size() > 0) {
                            onSuccess(data);
                        } else {
                            onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_data_fail"));
                        }
                    } else {
                        // On a non-zero result, errorcode and msg are read from inside "data", not
                        // from the root. If msg is missing there, the call throws and falls
                        // through to the unknown-exception path.
                        LogTools.e(TAG, "Request errorcode :" + jsonObject.getString("errorcode"));
                        LogTools.e(TAG, "Request msg :" + jsonObject.getString("msg"));
                        onFailure(jsonObject.getString("msg"));
                    }
                } else {
                    onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_data_fail"));
                    LogTools.e(TAG, "Request msg : 读取数据异常,数据为空");
                }
            } else {
                // A non-successful response is reported with the network-failure text without
                // looking at the body.
                onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_net_fail"));
                LogTools.e(TAG, "Request msg : 数据解析异常");
            }
        } catch (Exception e) {
            onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_unkonw_exception"));
            LogTools.e(TAG, "Request msg : 未知异常");
            LogTools.e(TAG, "Request msg : 未知异常," + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable throwable) {

        // A transport error is logged and reported to onFailure as a network failure.
        if (throwable != null) {
            LogTools.e(TAG, "exception: " + throwable.getMessage());
        }
        onFailure(PTools.getResString(WXCommPlatform.getInstance().activity, "p_c_net_fail"));

    }
}
