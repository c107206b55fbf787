/*
 * Tests the SDK's in-app update flow against the test server and activity supplied by SdkTestBase.
 * offer() publishes an update and starts init until the update dialog is showing. Each test then
 * clicks the dialog's buttons and checks its labels, whether init has finished (initResult), the
 * Range headers the server received and the saved APK file. The apk array is shared by offer(),
 * the assertions and a test that republishes it after a failed attempt.
 */
package com.wx.sdk.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.wx.sdk.SdkTestBase;
import com.wx.sdk.WXSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends SdkTestBase {

    /**
     * 50003 bytes makes the ranged download take five requests of 10000 bytes, not six, because
     * the last range, 40000-50002, also carries the 3 leftover bytes.
     */
    private final byte[] apk = new byte[50003];

    /** FileProvider keeps the first test's file roots in a static cache; each test has its own files. */
    @Before
    public void forgetFileRoots() throws Exception {
        // The field is looked up by its private name, so getDeclaredField throws
        // NoSuchFieldException if androidx renames it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Dialog offer(boolean force) throws InterruptedException {
        // The fixed seed fills apk with the same bytes on every run, so a failed comparison can be
        // reproduced.
        new Random(7).nextBytes(apk);
        server.setUpdate(1271, "2.0.0", force, apk);
        // Cleared so that a null initResult later shows init is still held by the update dialog
        // and not left over from setup.
        initResult = null;
        WXSDK.getInstance().initSDK(activity, info);
        // Waits for the confirm button as well as a dialog, so any other dialog that is showing
        // does not end the wait.
        waitFor(() -> latestDialog() != null && view(latestDialog(), "wx_update_confirm") != null);
        return latestDialog();
    }

    private List<String> ranges() {
        List<String> list = new ArrayList<>();
        // Only requests that carry a Range header are collected, in the order the server logged
        // them.
        for (Map<String, String> request : server.received("/download/2.0.0.apk")) {
            if (request.containsKey("Range")) list.add(request.get("Range"));
        }
        return list;
    }

    @Test
    public void forcedUpdateDownloadsInRangesAndAsksToInstall() throws Exception {
        Dialog update = offer(true);
        // A forced update hides the cancel button, so the only way on is to download.
        assertEquals(View.GONE, view(update, "wx_update_cancel").getVisibility());
        assertEquals("2.0.0", text(update, "wx_update_version"));
        click(update, "wx_update_confirm");
        waitFor(() -> "点击安装".equals(text(update, "wx_update_confirm")));
        // Even after the download completes, a forced update does not finish init.
        assertNull(initResult);
        assertEquals(List.of("bytes=0-9999", "bytes=10000-19999", "bytes=20000-29999", "bytes=30000-39999",
                "bytes=40000-50002"), ranges());
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2.0.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.p8.dhxjhw.PWXFileProvider/download/2.0.0.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * An optional update hides the version label, the reverse of the forced case, and cancel
     * finishes init at once with "ok".
     */
    @Test
    public void cancellingAnOptionalUpdateFinishesInit() throws Exception {
        Dialog update = offer(false);
        assertEquals(View.GONE, view(update, "wx_update_version").getVisibility());
        assertNull(initResult);
        click(update, "wx_update_cancel");
        assertEquals("ok", initResult);
        assertFalse(update.isShowing());
    }

    @Test
    public void failedDownloadRetriesAndAStalledOneResumesFromTheLastWholeRangeWhenTheNetworkReturns() throws Exception {
        Dialog update = offer(false);
        // Publishing the update with no body makes the first download fail, and the button
        // switches to the retry prompt.
        server.setUpdate(1271, "2.0.0", false, null);
        click(update, "wx_update_confirm");
        waitFor(() -> "下载失败,点击重试".equals(text(update, "wx_update_confirm")));

        server.setUpdate(1271, "2.0.0", false, apk);
        // The server stalls any range starting at byte 20000, so the wait below ends once the
        // third range, 20000-29999, has been requested.
        server.stallRangeFrom = 20000;
        click(update, "wx_update_confirm");
        waitFor(() -> ranges().size() == 3);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo line = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network plus the connectivity broadcast looks like a disconnect to the
        // SDK, and idle() runs its receiver.
        network.setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("网络已断开", text(update, "wx_update_confirm"));
        network.setActiveNetworkInfo(line);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "点击安装".equals(text(update, "wx_update_confirm")));
        // The failed attempt adds no Range entries. 0-9999 and 10000-19999 completed, so after
        // reconnecting the download asks for the stalled 20000-29999 again and then carries on to
        // the end.
        assertEquals(List.of("bytes=0-9999", "bytes=10000-19999", "bytes=20000-29999", "bytes=20000-29999",
                "bytes=30000-39999", "bytes=40000-50002"), ranges());
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2.0.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
