package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in replacement for xUtils 2: loads an image from its URL on a background thread and hands
 * it to a callback on the main thread. As in xUtils, a view that is given a new URI before an
 * earlier load finishes only receives the result for the latest URI.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
    /** The URI last requested for each view; touched on the main thread only. */
    private final Map<View, String> requested = new WeakHashMap<View, String>();

    public BitmapUtils(Context context) {
    }

    /**
     * Loads uri and calls callBack.onLoadCompleted with the bitmap, or onLoadFailed (with no
     * drawable) when the URL cannot be read or decoded. Called on the main thread.
     */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        requested.put(container, uri);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requested.get(container) != uri) {
                            return;
                        }
                        requested.remove(container);
                        if (bitmap != null) {
                            callBack.onLoadCompleted(container, uri, bitmap, displayConfig, BitmapLoadFrom.URI);
                        } else {
                            callBack.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getInputStream();
            try {
                // Decodes at full size; xUtils scales the image down to a maximum size from the
                // display config.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "load failed: " + uri, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
