/*
 * Sends form POST or query GET requests through one shared OkHttp client and turns the JSON
 * replies into typed callback calls. post and get both go through send, which posts
 * onRequestBefore to the main thread, builds the URL and enqueues the call. On the OkHttp worker
 * thread the reply is parsed: a nonzero result becomes an HttpStatus for onFailure; otherwise the
 * data member, or the whole envelope, is decoded to the callback's type. Every outcome is posted
 * back through mainHandler, with onComplete always ahead of onSuccess, onFailure or onError.
 */
package com.wx.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wx.sdk.callback.PHttpCallback;
import com.wx.sdk.model.HttpStatus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口请求：地址为 base + path，参数走表单(post)或查询串(get)；
 * 返回 {"result":..,"data":{..}} 在后台解析，回调交回主线程
 */
public class HttpClient {
    private static HttpClient instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so every callback method runs on the UI thread whichever thread
     * called post or get.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * The one OkHttp client; HttpTools posts through it too.
     */
    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * params must not be null: entrySet on a null map throws on the caller's thread before
     * anything is posted.
     */
    public <T> void post(String baseUrl, String path, Map<String, String> params, PHttpCallback<T> callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // 表单里没有null，值为null的参数不发送
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        send(baseUrl + path, null, form.build(), callBack);
    }

    /**
     * Unlike post, a null params map is allowed here and sends the bare URL.
     */
    public <T> void get(String baseUrl, String path, Map<String, String> params, PHttpCallback<T> callBack) {
        send(baseUrl + path, params, null, callBack);
    }

    private <T> void send(String url, Map<String, String> query, FormBody form, final PHttpCallback<T> callBack) {
        // Posted before the URL is checked, so onRequestBefore still comes first when the request
        // fails at once below; posts to the same looper keep their order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onRequestBefore();
            }
        });
        final Request request;
        try {
            // 地址未配置(如base为空)时抛IllegalArgumentException
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (query != null) {
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    if (entry.getValue() != null) {
                        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Without a form the builder stays a GET; a form switches it to POST.
            Request.Builder builder = new Request.Builder().url(urlBuilder.build());
            if (form != null) {
                builder.post(form);
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            // No request was built, so onError receives null for it.
            deliverError(callBack, null, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callBack, request, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final HttpStatus status;
                final Object data;
                try {
                    // A non-2xx code becomes an IOException so it lands in the same catch and
                    // reaches onError, not onFailure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Bad JSON, a non-object root, or a missing result member (root.get returns
                    // null, then getAsInt throws) are all caught below and reported through
                    // onError.
                    JsonObject root = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    Type type = callBack.getDataType();
                    // Example: {"result":1,"data":{"errorcode":4001,...}} goes to onFailure with
                    // that status, while {"result":0,"data":{...}} decodes data for onSuccess.
                    if (root.get("result").getAsInt() != 0) {
                        status = gson.fromJson(root, HttpStatus.class);
                        data = null;
                    } else {
                        status = null;
                        // T为HttpStatus时给整个外层，否则把data解析为T(没有data时为null)
                        data = type == HttpStatus.class ? gson.fromJson(root, HttpStatus.class)
                                : gson.fromJson(root.get("data"), type);
                    }
                } catch (Exception e) {
                    deliverError(callBack, request, e);
                    return;
                } finally {
                    // The finally block closes the response on every path, including the early
                    // return from the catch, which frees the connection.
                    response.close();
                }
                // status is non-null only when result was nonzero, so a null data with a null
                // status still means success.
                mainHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        callBack.onComplete();
                        if (status != null) {
                            callBack.onFailure(status);
                        } else {
                            // The cast is unchecked, but data was decoded with getDataType, so it
                            // matches T when the subclass names a concrete T.
                            callBack.onSuccess((T) data);
                        }
                    }
                });
            }
        });
    }

    private <T> void deliverError(final PHttpCallback<T> callBack, final Request request, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onComplete();
                callBack.onError(request, e);
            }
        });
    }
}
