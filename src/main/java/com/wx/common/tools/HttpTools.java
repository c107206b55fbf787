package com.wx.common.tools;

import android.os.Handler;
import android.os.Looper;

import com.wx.common.http.HttpCallBack;
import com.wx.common.http.Response;
import com.wx.sdk.api.HttpClient;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Form POST through HttpClient's OkHttp client; the callback runs on the main thread.
 */
public class HttpTools {

    /**
     * Posts params as form fields (application/x-www-form-urlencoded, UTF-8). Any reply goes to
     * onComplete, a relative or invalid URL or a transport failure to onError.
     */
    public static void doPostRequest(final String url, final Map<String, String> params, final HttpCallBack callBack) {
        final Request request;
        // A null params map, a null key or a bad URL throws inside this block and reaches onError,
        // never the caller.
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as the text "null".
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (RuntimeException e) {
            // A missing, relative or invalid URL
            deliver(callBack, null, e);
            return;
        }
        HttpClient.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callBack, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // Error statuses are replies too: their body goes to onComplete with the code.
                try {
                    // Reads the whole body into memory. A read failure after the status arrived
                    // goes to onError.
                    deliver(callBack, new Response(response.code(), response.body().string()), null);
                } catch (IOException e) {
                    deliver(callBack, null, e);
                } finally {
                    // Closed in every case, so the connection is released even when reading fails.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final HttpCallBack callBack, final Response result, final Throwable failure) {
        // The early URL failure is posted too, so a callback never runs before doPostRequest
        // returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A non-null result means a reply. Each request gets exactly one of the two calls.
                if (result != null) {
                    callBack.onComplete(result);
                } else {
                    callBack.onError(failure);
                }
            }
        });
    }
}
