package com.wx.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.wx.sdk.base.PBaseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * General SDK helpers: resources looked up by name in the host package, dialogs built from a
 * layout name and a style name, toasts, and the account screenshot card.
 */
public class PTools {

    /**
     * Account screenshots are saved here under the account name; an existing file means the card
     * was already saved.
     */
    private static File getScreenshotFile(String account) {
        // Shared by checkScreenShot and saveBitmap so both use the same path; the account is used
        // in the file name as is.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        return new File(dir, account + ".png");
    }

    /**
     * Resource id of the given type ("layout", "id", "drawable", "style", "string", ...) and name,
     * or 0 when it does not exist or the context is null.
     */
    public static int getResId(Context context, String defType, String name) {
        if (context == null) {
            return 0;
        }
        // Looked up in the host app's package, so SDK resources must be present there under these
        // names.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * String resource by name, or "" when it does not exist or the context is null.
     */
    public static String getResString(Context context, String name) {
        int id = getResId(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Dialog with theme styleName and content layoutName, or null when the layout does not exist
     * or the context is null.
     */
    public static PBaseDialog getThisDialog(Context context, String layoutName, String styleName) {
        int layoutId = getResId(context, "layout", layoutName);
        if (layoutId == 0) {
            return null;
        }
        // A missing style passes 0 here; only a missing layout returns null.
        PBaseDialog dialog = new PBaseDialog(context, getResId(context, "style", styleName));
        dialog.setContentView(layoutId);
        return dialog;
    }

    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        // Call on a thread with a Looper, normally the main thread; Toast throws otherwise.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 11-digit mainland mobile number.
     */
    public static boolean checkPhoneNumber(String number) {
        // matches() covers the whole string: "13812345678" passes, "12812345678", "+8613812345678"
        // or numbers with spaces fail.
        return !TextUtils.isEmpty(number) && number.matches("1[3-9]\\d{9}");
    }

    /**
     * True when the screenshot card of this account was already saved.
     */
    public static boolean checkScreenShot(String account) {
        // True means the card is already saved and need not be saved again.
        return getScreenshotFile(account).exists();
    }

    public static Bitmap createViewBitMap(View view) {
        // The view must be laid out first; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a PNG named after fileName where checkScreenShot looks for it, and adds
     * it to the gallery.
     */
    public static void saveBitmap(Context context, String fileName, Bitmap bitmap) {
        File file = getScreenshotFile(fileName);
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed in finally so a failed compress does not leave the stream open.
                out.close();
            }
            // Scanned only after close, so the gallery sees the complete file.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file is removed so checkScreenShot does not report a broken card as saved.
            file.delete();
        }
    }

    /**
     * Window parameters of a floating button: wrap content, placed by x/y from the top left, and
     * not taking key focus from the game.
     */
    public static WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // Also lets touches outside the button pass to the game's window.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * url?k1=v1&k2=v2 with the values URL-encoded.
     */
    public static String getLink(String url, Map<String, String> params) {
        StringBuilder link = new StringBuilder(url);
        String separator = "?";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value becomes "k=" rather than "k=null".
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                // Form encoding: "a b&c" becomes "a+b%26c". Keys are not encoded; pairs follow the
                // map's iteration order.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            link.append(separator).append(entry.getKey()).append('=').append(value);
            separator = "&";
        }
        return link.toString();
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getSimpleDateFormat() {
        // A new formatter each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * The app's version code as a string, or "" when it cannot be read.
     */
    public static String getVersionCode(Context context) {
        try {
            // Any failure, including a null context, gives "".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
