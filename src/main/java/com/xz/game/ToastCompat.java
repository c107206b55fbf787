package com.xz.game;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A Toast that survives a window token that is no longer valid: the failed show is caught and
 * handed to the BadTokenListener instead of crashing the app.
 */
public class ToastCompat {

    private final Toast toast;
    /**
     * Only logs; the toast is dropped.
     */
    private final BadTokenListener badTokenListener =
            t -> Log.w(GameSDKBridge.TAG, "Toast dropped: bad window token");

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(Toast.makeText(context, text, duration));
    }

    public void show() {
        try {
            // Only BadTokenException is caught; any other exception still propagates.
            toast.show();
        } catch (WindowManager.BadTokenException e) {
            badTokenListener.onBadTokenCaught(toast);
        }
    }
}
