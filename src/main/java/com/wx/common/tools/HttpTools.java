package com.wx.common.tools;

import android.os.Handler;
import android.os.Looper;

import com.wx.common.http.HttpCallBack;
import com.wx.common.http.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form POST on a background thread; the callback runs on the main thread.
 */
public class HttpTools {

    /**
     * Posts params as form fields (application/x-www-form-urlencoded, UTF-8). Any reply goes to
     * onComplete, a relative or invalid URL or a transport failure to onError.
     */
    public static void doPostRequest(final String url, final Map<String, String> params, final HttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                Throwable error = null;
                try {
                    response = post(url, params);
                } catch (Throwable e) {
                    error = e;
                }
                final Response result = response;
                final Throwable failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callBack.onComplete(result);
                        } else {
                            callBack.onError(failure);
                        }
                    }
                });
            }
        }).start();
    }

    private static Response post(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        byte[] data = form.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream os = connection.getOutputStream();
            os.write(data);
            os.close();
            int code = connection.getResponseCode();
            // Error statuses carry their body on the error stream, which may be absent.
            InputStream is = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (is != null) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                is.close();
            }
            return new Response(code, new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
